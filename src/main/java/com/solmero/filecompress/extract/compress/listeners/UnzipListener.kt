/*
 * Declares paired callbacks that report unzip success or failure, and neither carries any data.
 */
package com.solmero.filecompress.extract.compress.listeners

interface UnzipListener{
    fun onUnzipSuccess()
    fun onUnzipFailure()
}
