/*
 * Lists a folder's entries for browsing and walks a folder tree to find .zip and .rar archives.
 * loadFileList returns a new list with directories first and then files, each group ordered by
 * case-insensitive name. It skips hidden entries and FileUtils.rootFolderPath, and it keeps files
 * only when showFile is true. loadZipFile returns nothing: it reports each archive through
 * LoadZipFileListener.onFileSearched as it meets it, depth first in listing order.
 */
package com.solmero.filecompress.extract.compress.loaders

import com.solmero.filecompress.extract.compress.listeners.LoadZipFileListener
import com.solmero.filecompress.extract.compress.utils.FileUtils
import java.io.File

object FileLoader {
    fun loadFileList(mParentPath:String, showFile: Boolean): ArrayList<File> {
        val mList = ArrayList<File>()
        val mFile = File(mParentPath)
        val mListFile = mFile.listFiles()
        // A path that is not a directory, or that cannot be listed, gives an empty list instead of
        // null.
        if (mFile.isDirectory && mListFile != null) {
            for (i in mListFile.indices) {
                if (!mListFile[i].isHidden) {
                    if (mListFile[i].absolutePath != FileUtils.rootFolderPath) {
                        if (mListFile[i].isDirectory) {
                            mList.add(mListFile[i])
                        } else if (showFile) {
                            mList.add(mListFile[i])
                        }
                    }
                }
            }
            mList.sortWith(Comparator{lhs, rhs -> lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase())})
            // This runs after the name sort because a stable sort keeps the name order within each
            // group, and false sorts before true, so directories come first. For example, [b.txt,
            // Docs, a.txt] becomes [a.txt, b.txt, Docs] and then [Docs, a.txt, b.txt].
            mList.sortWith(Comparator{lhs, rhs -> lhs.isFile.compareTo(rhs.isFile)})
        }
        return mList
    }

    fun loadZipFile(mParentPath: String, mListener: LoadZipFileListener){
        val file = File(mParentPath)
        if (file.isDirectory){
            // unreadable directories give no listing
            val children = file.listFiles() ?: return
            for (item in children){
                if (item.isDirectory){
                    loadZipFile(item.absolutePath, mListener)
                } else if (item.absolutePath.toLowerCase().endsWith(".rar") || item.absolutePath.toLowerCase().endsWith(".zip")){
                    mListener.onFileSearched(item.absolutePath)
                }
            }
        } else if (mParentPath.toLowerCase().endsWith(".rar") || mParentPath.toLowerCase().endsWith(".zip")){
            mListener.onFileSearched(mParentPath)
        }
    }

}
