/*
 * Tests UnzipActivity under Robolectric: scanning storage for archives, selecting rows one by one
 * or all at once, extracting to the containing, default or picked folder, and failure cases.
 * Archives are built here with java.util.zip, and each file entry holds its own name as content,
 * so extracted text shows which entry landed where. Each test opens the screen through
 * MainActivity, lets the scan run, and then asserts on files on disk, toasts and the selection
 * count.
 */
package com.solmero.filecompress.extract.compress

import android.view.View
import android.widget.RadioButton
import android.widget.ToggleButton
import com.solmero.filecompress.extract.compress.ui.activities.FolderPickerActivity
import com.solmero.filecompress.extract.compress.ui.activities.MainActivity
import com.solmero.filecompress.extract.compress.ui.activities.UnzipActivity
import com.solmero.filecompress.extract.compress.ui.dialogs.SelectDestinationDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class UnzipTest : AppTest() {

    /** Writes a zip archive; names ending in "/" are folders. */
    private fun zip(path: String, vararg names: String): File {
        // Parent folders are created first so nested fixture paths can be written.
        val archive = File(storage, path).apply { parentFile!!.mkdirs() }
        ZipOutputStream(archive.outputStream()).use { out ->
            for (name in names) {
                out.putNextEntry(ZipEntry(name))
                // Folder entries get no bytes. File entries get their own name as content.
                if (!name.endsWith("/")) out.write(name.toByteArray())
                out.closeEntry()
            }
        }
        return archive
    }

    private fun archives() {
        // The fixture holds a nested archive, an upper-case extension, a .rar that is zip inside,
        // a .zip holding plain text, and a plain text file.
        zip("Download/b.zip", "f.txt", "sub/", "sub/g.txt")
        zip("Music/A.ZIP", "a.txt")
        zip("c.rar", "r.txt")
        file("Download/bad.zip", "no archive")
        file("notes.txt")
    }

    private fun openUnzip(): UnzipActivity {
        grantStorage()
        val main = start(MainActivity::class.java).get()
        click(main.findViewById(R.id.tv_unzip))
        return next(main, UnzipActivity::class.java).get()
    }

    /**
     * layOut gives the list enough height to bind every row before rows reads them.
     */
    private fun rows(activity: UnzipActivity) = rows(layOut(activity.findViewById(R.id.rv_unzip_file)))

    private fun row(activity: UnzipActivity, name: String) = rows(activity).first { text(it, R.id.tv_name) == name }

    private fun count(activity: UnzipActivity) = text(activity.window.decorView, R.id.tv_selected_file_count)

    /** Selects rows by tapping them, then opens the destination dialog. */
    private fun unzip(activity: UnzipActivity, vararg names: String): SelectDestinationDialog {
        // On this screen a tap selects a row, unlike the long press the compress screen uses.
        for (name in names) click(row(activity, name))
        click(activity.findViewById(R.id.tv_unzip))
        return ShadowDialog.getLatestDialog() as SelectDestinationDialog
    }

    @Test
    fun scanListsEveryArchiveByNameWithSizeAndPathBehindASpinner() {
        archives()
        val queued = ArrayList<Runnable>()
        // Queued tasks are held back, so at first the scan has not run: the spinner shows and the
        // list is empty.
        ShadowPausedAsyncTask.overrideExecutor { queued.add(it) }
        val activity = openUnzip()
        assertEquals(View.VISIBLE, activity.spinKit.visibility)
        assertEquals(0, rows(activity).size)

        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // The executor is switched back before the queue is drained, so any task started while
        // draining also runs at once.
        queued.forEach { it.run() }
        idle()
        assertEquals(View.GONE, activity.spinKit.visibility)
        // notes.txt is left out, while bad.zip is listed even though its content is not an
        // archive. The order ignores case.
        assertEquals(listOf("A.ZIP", "b.zip", "bad.zip", "c.rar"), rows(activity).map { text(it, R.id.tv_name) })
        val b = row(activity, "b.zip")
        assertEquals("Storage > Download > b.zip", text(b, R.id.tv_path))
        // The expected size is the file's length in bytes followed by " B", the plain-byte form of
        // the size.
        assertEquals(File(storage, "Download/b.zip").length().toString() + " B", text(b, R.id.tv_size))
    }

    @Test
    fun rowsAndSelectAllSelectAndTheCountFollows() {
        archives()
        val activity = openUnzip()
        val all = activity.findViewById<ToggleButton>(R.id.toggle_select_all)
        click(activity.findViewById(R.id.tv_unzip))
        assertEquals("No zip or rar file selected", ShadowToast.getTextOfLatestToast())
        // With nothing selected, a toast shows and no dialog opens at all.
        assertEquals(null, ShadowDialog.getLatestDialog())

        click(row(activity, "b.zip"))
        assertEquals("1 file selected", count(activity))
        click(row(activity, "c.rar"))
        assertEquals("2 files selected", count(activity))
        click(row(activity, "c.rar"))
        assertEquals("1 file selected", count(activity))
        // Select-all stays off while any row is unselected, and turns on once all four are picked.
        assertFalse(all.isChecked)

        click(row(activity, "A.ZIP")); click(row(activity, "bad.zip")); click(row(activity, "c.rar"))
        assertTrue(all.isChecked)
        click(all)
        // Turning select-all off clears the whole selection and the count.
        assertTrue(activity.mAdapter.getSelectedList().isEmpty())
        assertEquals("No file selected", count(activity))
        assertTrue(rows(activity).none { it.findViewById<ToggleButton>(R.id.toggle_select_all).isChecked })
        click(all)
        assertEquals(4, activity.mAdapter.getSelectedList().size)
        assertEquals("4 files selected", count(activity))

        // An update that moves c.rar first without rebinding the others: a tap selects the tapped row.
        click(all)
        // removeAt(3) takes c.rar from the end and add(0, …) puts it first, so A.ZIP moves from
        // index 0 to index 1.
        activity.mAdapter.updateData(ArrayList(activity.zipFile).apply { add(0, removeAt(3)) })
        click(row(activity, "A.ZIP"))
        // The selection holds paths, so exactly A.ZIP's path must be selected.
        assertEquals(setOf(File(storage, "Music/A.ZIP").path), activity.mAdapter.getSelectedList())
    }

    @Test
    fun extractIntoTheContainingFolderThenRescanClearsTheSelection() {
        archives()
        val activity = openUnzip()
        val dialog = unzip(activity, "b.zip", "c.rar")
        // Extraction defaults to the containing folder. Each archive goes into a folder named
        // after it without the extension, next to the archive: Download/b and c.
        assertTrue(dialog.findViewById<RadioButton>(R.id.rb_containing).isChecked)
        click(dialog.findViewById(R.id.tv_ok))

        assertEquals("Unzipped successfully", ShadowToast.getTextOfLatestToast())
        assertEquals("f.txt", File(storage, "Download/b/f.txt").readText())
        assertEquals("sub/g.txt", File(storage, "Download/b/sub/g.txt").readText())
        assertEquals("r.txt", File(storage, "c/r.txt").readText())
        // A finished extraction clears the selection, and the rescan still finds only the four
        // archives.
        assertTrue(activity.mAdapter.getSelectedList().isEmpty())
        assertEquals("No file selected", count(activity))
        assertEquals(4, rows(activity).size)
    }

    @Test
    fun extractIntoTheDefaultOrAPickedFolderAndACancelledPickKeepsTheChoice() {
        archives()
        val activity = openUnzip()
        var dialog = unzip(activity, "A.ZIP")
        // The default destination puts A.ZIP's content under ZipFileExtractor/A.
        click(dialog.findViewById(R.id.layout_default))
        click(dialog.findViewById(R.id.tv_ok))
        assertEquals("a.txt", File(storage, "ZipFileExtractor/A/a.txt").readText())

        dialog = unzip(activity, "c.rar")
        click(dialog.findViewById(R.id.layout_default))
        click(dialog.findViewById(R.id.layout_customize))
        val cancelled = next(activity, FolderPickerActivity::class.java)
        click(cancelled.get().findViewById(R.id.im_back))
        close(activity, cancelled)
        // A cancelled pick keeps the default option chosen just before.
        assertTrue(dialog.findViewById<RadioButton>(R.id.rb_default).isChecked)

        click(dialog.findViewById(R.id.layout_customize))
        val picker = next(activity, FolderPickerActivity::class.java)
        click(row(picker.get(), "Music"))
        click(picker.get().findViewById(R.id.tv_select))
        close(activity, picker)
        assertEquals("Storage > Music", text(dialog.window!!.decorView, R.id.tv_path))
        click(dialog.findViewById(R.id.tv_ok))
        // The picked folder takes the place of the default, so nothing is written under
        // ZipFileExtractor.
        assertEquals("r.txt", File(storage, "Music/c/r.txt").readText())
        assertFalse(File(storage, "ZipFileExtractor/c").exists())
    }

    @Test
    fun aBrokenOrEscapingArchiveReportsFailureAndExtractsNothingOfIt() {
        archives()
        // evil.zip has one plain entry and one whose name climbs out of the target folder.
        zip("Download/evil.zip", "ok.txt", "../../outside.txt")
        val activity = openUnzip()
        click(unzip(activity, "bad.zip", "b.zip").findViewById(R.id.tv_ok))
        // When bad.zip fails, the whole run reports failure, yet b.zip in the same run is still
        // extracted.
        assertEquals("Unzip failed", ShadowToast.getTextOfLatestToast())
        assertTrue(File(storage, "Download/b/f.txt").exists())

        click(unzip(activity, "evil.zip").findViewById(R.id.tv_ok))
        assertEquals("Unzip failed", ShadowToast.getTextOfLatestToast())
        // For the escaping archive, neither the escaping file nor its plain neighbour is written.
        assertFalse(File(storage, "outside.txt").exists())
        assertFalse(File(storage, "Download/evil/ok.txt").exists())
    }
}
