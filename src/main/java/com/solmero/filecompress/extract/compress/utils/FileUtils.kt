/*
 * Manages a working folder on external storage and uses zip4j to pack its contents into an archive
 * or to unpack an archive into a folder. Both paths are fixed when the object is first used.
 * createTempFolder makes the folders, copyFile and copyDirectory fill the temp folder,
 * compressFile zips its top-level entries and deleteTempDirectory empties it again. Errors in
 * copying, zipping and unzipping are printed and become a false result, or nothing at all, instead
 * of being thrown.
 */
package com.solmero.filecompress.extract.compress.utils

import android.os.Environment
import com.solmero.filecompress.extract.compress.listeners.CompressFileListener
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.model.FileHeader
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.util.Zip4jConstants

object FileUtils {
    val rootFolderPath: String
    val tempFolderPath: String

    init {
        // Both paths are computed once, on first access to FileUtils, and the temp folder is a
        // dot-prefixed child of the root.
        val sdcard = Environment.getExternalStorageDirectory()
        rootFolderPath = sdcard.absolutePath + File.separator + "ZipFileExtractor"
        tempFolderPath = rootFolderPath + File.separator + ".temp"
    }

    fun createTempFolder() {
        val directory = File(rootFolderPath)
        val dirTemp = File(tempFolderPath)
        if (!directory.exists()) {
            // The temp folder is made only if creating the root succeeds. mkdir fails when the
            // parent is missing or not writable, and then both folders stay missing.
            if (directory.mkdir()) dirTemp.mkdirs()
        } else {
            if (!dirTemp.exists()) dirTemp.mkdirs()
        }
    }

    /**
     * Deletes the children depth-first and the folder last, because File.delete fails on a
     * directory that is not empty.
     */
    private fun deleteDirectory(mFile: File) {
        val arrFile = mFile.listFiles()
        for (temp in arrFile) {
            if (temp.exists()) {
                if (temp.isDirectory) deleteDirectory(temp) else temp.delete()
            }
        }
        mFile.delete()
    }

    /**
     * Empties the temp folder but keeps the folder itself. A missing temp folder (storage
     * permission refused) has nothing to empty.
     */
    fun deleteTempDirectory() {
        val arrFileTemp = File(tempFolderPath).listFiles() ?: return
        for (child in arrFileTemp) {
            if (child.isDirectory) deleteDirectory(child)
            else child.delete()
        }
    }

    fun copyFile(fileFrom: File, dirTo: File) {
        try {
            val newFilePath = dirTo.absolutePath + File.separator + fileFrom.name
            // Copies in 1024-byte chunks and writes only the i bytes read, since the last read may
            // be partial. An existing target is overwritten. Both streams are closed, also on an
            // IOException, which is only printed and never reaches the caller.
            FileInputStream(fileFrom).use { fis ->
                FileOutputStream(File(newFilePath)).use { fos ->
                    val buf = ByteArray(1024)
                    var i = 0
                    while (true) {
                        i = fis.read(buf)
                        if (i != -1) {
                            fos.write(buf, 0, i)
                        } else break
                    }
                }
            }
        } catch (io: IOException) {
            io.printStackTrace()
        }

    }

    fun copyDirectory(dirFrom: File, dirTo: File) {
        // Recreates dirFrom as a child of the same name under dirTo, then copies files into it and
        // recurses into subfolders, so copying /a/x into /b yields /b/x with the same tree.
        if (!File(dirTo, dirFrom.name).exists()) File(dirTo, dirFrom.name).mkdirs()
        for (temp in dirFrom.listFiles()) {
            if (temp.isFile) {
                copyFile(temp, File(dirTo, dirFrom.name))
            } else {
                copyDirectory(temp, File(dirTo, dirFrom.name))
            }
        }
    }

    // Zips everything in the temp folder into destinationDir/name+type, reporting each entry added.
    fun compressFile(destinationDir: String, name: String, type: String, mListener: CompressFileListener): Boolean {
        try {
            val filesTemp = File(tempFolderPath)
            // name and type are joined directly, so type must carry its own dot: "photos" and
            // ".zip" give destinationDir/photos.zip.
            val pathZip = destinationDir + File.separator + name + type
            val parameters = ZipParameters()
            parameters.compressionMethod = Zip4jConstants.COMP_DEFLATE
            parameters.compressionLevel = Zip4jConstants.DEFLATE_LEVEL_NORMAL
            val srcZipFile = File(pathZip)
            val mZipFile = ZipFile(srcZipFile)
            // Only top-level entries are iterated, and addFolder adds a whole subfolder with its
            // contents, so onProgress fires once per top-level item rather than once per file.
            for (temp in filesTemp.listFiles()) {
                if (temp.isDirectory) {
                    mZipFile.addFolder(temp, parameters)
                } else {
                    mZipFile.addFile(temp, parameters)
                }
                mListener.onProgress(temp.absolutePath)
            }
            // An empty temp folder adds nothing, and then no archive file is written.
            if (mZipFile.file.exists()) return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun unzipFile(sourceFile: String, destinationDir: String): Boolean {
        try {
            val zipFile = ZipFile(sourceFile)
            if (!File(destinationDir).isDirectory || !File(destinationDir).exists()) File(destinationDir).mkdirs()
            // Runs before extractAll, so an archive holding an entry such as "../x" throws and is
            // reported as false before anything is extracted.
            checkEntriesInside(zipFile, File(destinationDir))
            zipFile.extractAll(destinationDir)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Resolves each entry against the canonical destination and accepts it only if the result is
     * the base itself or lies under base plus a separator. With base /d, "a/../b" becomes /d/b and
     * passes, while "../e" becomes /e and throws. Appending the separator keeps /d2 from counting
     * as inside /d.
     */
    private fun checkEntriesInside(zipFile: ZipFile, destination: File) {
        val base = destination.canonicalFile
        val headers = zipFile.fileHeaders ?: return
        for (header in headers) {
            val entryName = (header as FileHeader).fileName ?: continue
            val target = File(base, entryName).canonicalFile
            if (target != base && !target.path.startsWith(base.path + File.separator)) {
                throw IOException("Entry is outside of the target dir: $entryName")
            }
        }
    }
}
