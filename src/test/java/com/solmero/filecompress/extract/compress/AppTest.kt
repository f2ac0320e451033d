package com.solmero.filecompress.extract.compress

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.solmero.filecompress.extract.compress.ui.activities.FolderPickerActivity
import com.solmero.filecompress.extract.compress.utils.FileUtils
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File

/**
 * Shared set-up: one emulated external storage folder for the whole run (FileUtils fixes its paths
 * once), emptied before each test; AsyncTasks run in place so each step finishes on idle().
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val storage: File = File("target/storage").absoluteFile
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUpStorage() {
        storage.deleteRecursively()
        storage.mkdirs()
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // As on a device, a file that is no image does not decode, so Glide shows its type icon.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        check(FileUtils.rootFolderPath == File(storage, "ZipFileExtractor").path)
    }

    fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : Activity> start(type: Class<T>): ActivityController<T> =
        Robolectric.buildActivity(type).setup().also { idle() }

    /** Starts the activity that [from] launched last, as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): ActivityController<T> {
        val intent: Intent = shadowOf(from).nextStartedActivity
        check(intent.component!!.className == type.name) { "started " + intent.component }
        return Robolectric.buildActivity(type, intent).setup().also { idle() }
    }

    fun click(view: View) {
        view.performClick()
        idle()
    }

    fun file(path: String, text: String = path): File =
        File(storage, path).apply { parentFile!!.mkdirs(); writeText(text) }

    /** The grid of the folder shown on top. */
    fun grid(activity: FragmentActivity): RecyclerView {
        val fragment = activity.supportFragmentManager.fragments.last { it.isVisible }
        return layOut(fragment.view!!.findViewById(R.id.rv_list_file))
    }

    /** Lays a list out tall enough to bind every row. */
    fun layOut(rv: RecyclerView): RecyclerView {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv
    }

    fun rows(rv: RecyclerView): List<View> =
        (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }

    fun names(activity: FragmentActivity) =
        rows(grid(activity)).map { it.findViewById<TextView>(R.id.tv_name).text.toString() }

    fun row(activity: FragmentActivity, name: String): View =
        rows(grid(activity)).first { it.findViewById<TextView>(R.id.tv_name).text.toString() == name }

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The picker closes itself; the system destroys it and hands its result back. */
    fun close(activity: Activity, picker: ActivityController<FolderPickerActivity>) {
        assertTrue(picker.get().isFinishing)
        picker.pause().stop().destroy()
        shadowOf(activity).receiveResult(picker.intent, shadowOf(picker.get()).resultCode, shadowOf(picker.get()).resultIntent)
        idle()
    }
}
