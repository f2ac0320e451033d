/*
 * Declares a single callback, onSelectFileHandler, which takes no arguments and returns nothing.
 */
package com.solmero.filecompress.extract.compress.listeners

interface UnzipAdapterListener {
    fun onSelectFileHandler()
}
