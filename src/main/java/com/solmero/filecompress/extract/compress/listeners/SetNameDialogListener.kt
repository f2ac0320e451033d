/*
 * Declares a folder-pick callback and an OK callback that carries destination, name and type
 * strings.
 */
package com.solmero.filecompress.extract.compress.listeners

interface SetNameDialogListener {
    fun onPickFolder()
    fun onOkClicked(mDestinationDir: String, mName: String, mType: String)
}
