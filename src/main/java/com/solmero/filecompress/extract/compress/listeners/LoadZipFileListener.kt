/*
 * Declares one path callback, which FileLoader.loadZipFile calls for each archive it finds.
 */
package com.solmero.filecompress.extract.compress.listeners

interface LoadZipFileListener {
    fun onFileSearched(mFilePath: String)
}
