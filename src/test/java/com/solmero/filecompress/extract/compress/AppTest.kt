package com.solmero.filecompress.extract.compress

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import com.solmero.filecompress.extract.compress.utils.FileUtils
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
}
