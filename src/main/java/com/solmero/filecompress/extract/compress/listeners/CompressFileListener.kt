/*
 * Declares one callback, onProgress, which receives the path just added.
 */
package com.solmero.filecompress.extract.compress.listeners

interface CompressFileListener {
    fun onProgress(pathAdded: String)
}
