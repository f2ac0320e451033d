/*
 * Shows a title-less dialog with the compress instructions layout, which closes itself when the
 * tv_know view is tapped.
 */
package com.solmero.filecompress.extract.compress.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import com.solmero.filecompress.extract.compress.R
import com.dravaren.sms.popupmessage.widgets.TVCustom

class CompressManualDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_compress_manual)
        findViewById<TVCustom>(R.id.tv_know).setOnClickListener {
            dismiss()
        }
    }
}
