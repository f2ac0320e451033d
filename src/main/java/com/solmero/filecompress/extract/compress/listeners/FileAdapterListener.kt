/*
 * Declares three File callbacks: one for a click, one for a selection and one for an unselection.
 */
package com.solmero.filecompress.extract.compress.listeners

import java.io.File

interface FileAdapterListener {
    fun onFileClicked(mFileClicked: File)
    fun onFileSelected(mFileSelected: File)
    fun onFileUnselected(mFileUnselected: File)
}
