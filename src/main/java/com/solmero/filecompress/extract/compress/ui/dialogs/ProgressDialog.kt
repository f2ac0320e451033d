/*
 * Shows a progress dialog whose label names the file currently being processed.
 */
package com.solmero.filecompress.extract.compress.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.solmero.filecompress.extract.compress.R
import com.dravaren.sms.popupmessage.widgets.TVCustom
import java.io.File

class ProgressDialog(context: Context) : Dialog(context) {
    private lateinit var tvPath: TVCustom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress)
        tvPath = findViewById(R.id.tv_path)
    }

    /**
     * Shows only the last path segment, so /sdcard/a/b.zip displays b.zip. Calling this before
     * onCreate has run leaves tvPath uninitialised and throws.
     */
    fun update(path: String) {
        tvPath.text = File(path).name
    }
}
