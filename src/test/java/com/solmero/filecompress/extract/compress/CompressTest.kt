/*
 * Tests the compress flow under Robolectric from MainActivity through to a written archive:
 * browsing storage folders, selecting files and folders, naming the archive, choosing a target
 * folder with FolderPickerActivity, and reading the result dialog. Each test first writes files
 * into the emulated storage whose content equals their path, then drives the screens with click
 * and idle so queued work finishes before each assert. The helpers chain: openCompress reaches the
 * screen, select returns the name dialog, ok submits a name, and browse opens the picker that
 * close hands back.
 */
package com.solmero.filecompress.extract.compress

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v7.widget.CardView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.alrerel.explorer.manager.utils.PreferenceUtils
import com.solmero.filecompress.extract.compress.adapters.FileAdapter
import com.solmero.filecompress.extract.compress.loaders.FileLoader
import com.solmero.filecompress.extract.compress.ui.activities.CompressActivity
import com.solmero.filecompress.extract.compress.ui.activities.FolderPickerActivity
import com.solmero.filecompress.extract.compress.ui.activities.MainActivity
import com.solmero.filecompress.extract.compress.ui.dialogs.CompressManualDialog
import com.solmero.filecompress.extract.compress.ui.dialogs.CompressSuccessDialog
import com.solmero.filecompress.extract.compress.ui.dialogs.PreparingDialog
import com.solmero.filecompress.extract.compress.ui.dialogs.ProgressDialog
import com.solmero.filecompress.extract.compress.ui.dialogs.SetNameDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipFile

class CompressTest : AppTest() {

    /**
     * Granting storage first means MainActivity does not stop to ask for it. next then builds
     * CompressActivity from the intent MainActivity actually started.
     */
    private fun openCompress(): CompressActivity {
        grantStorage()
        val main = start(MainActivity::class.java).get()
        click(main.findViewById(R.id.tv_compress))
        return next(main, CompressActivity::class.java).get()
    }

    /** The type icons are solid squares, so a row's icon is told by its colour. */
    private fun color(drawable: Drawable) = (drawable as BitmapDrawable).bitmap.getPixel(1, 1)

    /**
     * Compares pixel (1, 1) of the row's icon with the same pixel of the expected drawable. This
     * works only because each type icon is one solid colour.
     */
    private fun hasIcon(row: View, icon: Int) =
        color(row.findViewById<ImageView>(R.id.im_file).drawable) == color(app.getDrawable(icon)!!)

    @Test
    fun browseListsFoldersFirstWithIconsAndGuideShowsOnce() {
        // The fixture mixes folders, an empty folder, mixed-case names and the hidden file ".x".
        file("Docs/a.txt"); file("apps/x.apk"); File(storage, "Empty").mkdirs()
        file("c.mp3"); file("B.txt"); file(".x")
        val activity = openCompress()

        val guide = ShadowDialog.getLatestDialog()
        assertTrue(guide is CompressManualDialog && guide.isShowing)
        click(guide.findViewById(R.id.tv_know))
        // After tv_know the test expects hasShowCompressManualDialog to read false, and later
        // checks that the guide does not come back.
        assertFalse(PreferenceUtils.hasShowCompressManualDialog(activity))

        // Folders come before files, each group ordered regardless of case ("apps" before "Docs",
        // "B.txt" before "c.mp3"), and ".x" is not listed.
        assertEquals(listOf("apps", "Docs", "Empty", "B.txt", "c.mp3"), names(activity))
        assertTrue(hasIcon(row(activity, "Docs"), R.drawable.ic_folder))
        assertTrue(hasIcon(row(activity, "Empty"), R.drawable.ic_empty_folder))
        assertTrue(hasIcon(row(activity, "B.txt"), R.drawable.ic_txt))

        // Opening a second CompressActivity must show no new dialog, so the guide appears only
        // once.
        val dialogs = ShadowDialog.getShownDialogs().size
        start(CompressActivity::class.java)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    /**
     * A row counts as selected only when both the check mark is visible and the card uses the
     * selected colour.
     */
    private fun isSelected(row: View) = row.findViewById<View>(R.id.im_item_selected).visibility == View.VISIBLE &&
        (row as CardView).cardBackgroundColor.defaultColor == app.getColor(R.color.colorCardViewSelected)

    @Test
    fun openingFoldersMovesThePathBarAndBackStepsUp() {
        file("Docs/Work/a.txt"); File(storage, "Empty").mkdirs()
        val activity = openCompress()
        val bar = activity.window.decorView

        // Opening a folder adds " > name" to the path bar.
        click(row(activity, "Docs"))
        assertEquals("Storage > Docs", text(bar, R.id.tv_current_path))
        assertEquals(listOf("Work"), names(activity))
        click(row(activity, "Work"))
        assertEquals("Storage > Docs > Work", text(bar, R.id.tv_current_path))
        // Two backs from Docs/Work lead back to the storage root.
        click(activity.findViewById(R.id.im_back))
        click(activity.findViewById(R.id.im_back))
        assertEquals("Storage", text(bar, R.id.tv_current_path))
        assertEquals(listOf("Docs", "Empty"), names(activity))

        // An empty folder shows tv_empty_folder in the fragment now on top.
        click(row(activity, "Empty"))
        val top = activity.supportFragmentManager.fragments.last { it.isVisible }.view!!
        assertEquals(View.VISIBLE, top.findViewById<View>(R.id.tv_empty_folder).visibility)
    }

    @Test
    fun selectingCountsItemsAndDropsThoseInsideASelectedFolder() {
        file("Docs/a.txt"); file("c.mp3")
        val activity = openCompress()
        val bar = activity.window.decorView
        // With nothing selected, the compress button only shows a toast. The latest dialog is
        // still the guide, so no name dialog opened.
        assertEquals("No file selected", text(bar, R.id.tv_selected_file_count))
        click(activity.findViewById(R.id.tv_compress))
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog() is CompressManualDialog)

        // Selecting a.txt inside Docs and then c.mp3 at the root gives a count of 2, so the count
        // spans folders.
        click(row(activity, "Docs"))
        click(row(activity, "a.txt"))
        assertTrue(isSelected(row(activity, "a.txt")))
        assertEquals("1 file selected", text(bar, R.id.tv_selected_file_count))
        click(activity.findViewById(R.id.im_back))
        click(row(activity, "c.mp3"))
        assertEquals("2 files selected", text(bar, R.id.tv_selected_file_count))
        // Long-pressing Docs selects the folder and drops a.txt, which lies inside it. The count
        // stays 2: c.mp3 and Docs.
        row(activity, "Docs").performLongClick()
        idle()
        assertEquals(listOf(File(storage, "c.mp3").path, File(storage, "Docs").path), activity.mSelectedFileCompress)
        assertEquals("2 files selected", text(bar, R.id.tv_selected_file_count))

        // Tapping a selected row unselects it and leaves the others marked.
        click(row(activity, "c.mp3"))
        assertFalse(isSelected(row(activity, "c.mp3")))
        assertTrue(isSelected(row(activity, "Docs")))
        assertEquals("1 file selected", text(bar, R.id.tv_selected_file_count))

        // An update that shifts c.mp3 without rebinding it: a tap still marks that row.
        file("b.txt")
        (grid(activity).adapter as FileAdapter).updateData(FileLoader.loadFileList(storage.path, true))
        click(row(activity, "c.mp3"))
        assertTrue(isSelected(row(activity, "c.mp3")))
        // After the update, b.txt holds the position c.mp3 had before. It must stay unmarked, so
        // the tap acts on the tapped row's own file.
        assertFalse(isSelected(row(activity, "b.txt")))
    }

    /**
     * Long presses select the rows, because a tap on a folder at the root opens it instead. The
     * cast fails if any dialog other than SetNameDialog came up last.
     */
    private fun select(activity: CompressActivity, vararg names: String): SetNameDialog {
        for (name in names) row(activity, name).performLongClick()
        idle()
        click(activity.findViewById(R.id.tv_compress))
        return ShadowDialog.getLatestDialog() as SetNameDialog
    }

    /**
     * Typing the name and tapping OK in one step lets tests try several names on the same open
     * dialog.
     */
    private fun ok(dialog: Dialog, name: String) {
        dialog.findViewById<EditText>(R.id.edt_name).setText(name)
        click(dialog.findViewById(R.id.tv_ok))
    }

    /**
     * Maps each file entry to its text and skips folder entries. Since each fixture file holds its
     * own path, a matching pair shows the entry came from the right file.
     */
    private fun entries(archive: File) = ZipFile(archive).use { zip ->
        zip.entries().toList().filter { !it.isDirectory }.associate { it.name to zip.getInputStream(it).reader().readText() }
    }

    @Test
    fun compressChecksTheNameThenZipsTheSelectionAndReportsSuccess() {
        // taken.zip is created in the default target so that the name "taken" clashes.
        file("Docs/a.txt"); file("Docs/b.pdf"); file("c.mp3"); file("ZipFileExtractor/taken.zip")
        val activity = openCompress()
        val dialog = select(activity, "Docs", "c.mp3")
        // Before any browsing, the target is the app folder.
        assertEquals("Storage > ZipFileExtractor", text(dialog.window!!.decorView, R.id.tv_target))

        val name = dialog.findViewById<EditText>(R.id.edt_name)
        // A name holding a surrogate pair is refused by the field entirely, so the field stays
        // empty.
        name.setText("pack\uD83D\uDE00")
        assertEquals("", name.text.toString())
        ok(dialog, "")
        assertEquals("Please enter a file name", ShadowToast.getTextOfLatestToast())
        // Each refused name leaves the dialog open so the user can try again.
        ok(dialog, "taken")
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        // Entry names start from the selection's parent folder, so Docs keeps its "Docs/" prefix
        // and c.mp3 sits at the top level.
        ok(dialog, "pack")
        assertFalse(dialog.isShowing)
        assertEquals(mapOf("Docs/a.txt" to "Docs/a.txt", "Docs/b.pdf" to "Docs/b.pdf", "c.mp3" to "c.mp3"),
            entries(File(storage, "ZipFileExtractor/pack.zip")))
        val shown = ShadowDialog.getShownDialogs()
        // Exactly one progress dialog shows during the job. Its tv_path holds one of the two
        // selected items, and the test accepts either.
        assertTrue(shown.any { it is PreparingDialog })
        val progress = shown.filterIsInstance<ProgressDialog>().single()
        assertTrue(text(progress.window!!.decorView, R.id.tv_path) in setOf("Docs", "c.mp3"))

        val result = ShadowDialog.getLatestDialog() as CompressSuccessDialog
        assertEquals("Compressed successfully to", text(result.window!!.decorView, R.id.tv_title))
        assertEquals("Storage > ZipFileExtractor", text(result.window!!.decorView, R.id.tv_path))
        // Tapping OK on the success dialog finishes CompressActivity.
        click(result.findViewById(R.id.tv_ok))
        assertTrue(activity.isFinishing)
    }

    /** Opens the picker from the name dialog's Browse, as the app starts it. */
    private fun browse(activity: CompressActivity, dialog: Dialog): ActivityController<FolderPickerActivity> {
        // next checks that Browse really started FolderPickerActivity before building it from that
        // intent.
        click(dialog.findViewById(R.id.tv_browse))
        return next(activity, FolderPickerActivity::class.java)
    }

    @Test
    fun browsePicksAFolderForTheArchiveAndBackAtItsRootCancels() {
        file("Docs/a.txt"); file("c.mp3")
        val activity = openCompress()
        val dialog = select(activity, "c.mp3")

        val picker = browse(activity, dialog)
        // The picker lists only folders, so c.mp3 is absent.
        assertEquals(listOf("Docs"), names(picker.get()))
        click(row(picker.get(), "Docs"))
        assertEquals("Storage > Docs", text(picker.get().window.decorView, R.id.tv_current_path))
        click(picker.get().findViewById(R.id.tv_select))
        // tv_select returns RESULT_OK, and close passes that result back to CompressActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).resultCode)
        close(activity, picker)
        assertEquals("Storage > Docs", text(dialog.window!!.decorView, R.id.tv_target))

        val again = browse(activity, dialog)
        click(row(again.get(), "Docs"))
        click(again.get().findViewById(R.id.im_back))
        click(again.get().findViewById(R.id.im_back))
        // Back at the picker's root cancels, and the target chosen before is kept.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again.get()).resultCode)
        close(activity, again)
        assertEquals("Storage > Docs", text(dialog.window!!.decorView, R.id.tv_target))

        // ZipFile can read out.rar, so the rar option still writes a zip-format archive, only
        // under the .rar name.
        click(dialog.findViewById(R.id.rb_rar))
        ok(dialog, "out")
        assertEquals(mapOf("c.mp3" to "c.mp3"), entries(File(storage, "Docs/out.rar")))
    }

    @Test
    fun compressIntoARemovedFolderReportsFailure() {
        file("Out/keep.txt"); file("c.mp3")
        val activity = openCompress()
        val dialog = select(activity, "c.mp3")
        val picker = browse(activity, dialog)
        click(row(picker.get(), "Out"))
        click(picker.get().findViewById(R.id.tv_select))
        close(activity, picker)

        // The chosen folder is removed after picking, so writing into it must fail.
        File(storage, "Out").deleteRecursively()
        ok(dialog, "lost")
        val result = ShadowDialog.getLatestDialog() as CompressSuccessDialog
        assertEquals("Compress failed", text(result.window!!.decorView, R.id.tv_title))
        // The failure keeps the same dialog but hides the path.
        assertEquals(View.GONE, result.findViewById<View>(R.id.tv_path).visibility)
    }
}
