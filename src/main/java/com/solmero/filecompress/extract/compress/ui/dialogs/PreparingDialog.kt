/*
 * Shows a busy dialog whose title is picked by the mode passed in.
 */
package com.solmero.filecompress.extract.compress.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.solmero.filecompress.extract.compress.R
import com.dravaren.sms.popupmessage.widgets.TVCustom

class PreparingDialog(context: Context, private val mode: Int) : Dialog(context) {
    private lateinit var tv_title: TVCustom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_preparing)
        tv_title = findViewById(R.id.tv_title)
        // Mode 0 gives the preparing text; any other value, such as 1 or -1, gives the unzipping
        // text.
        tv_title.text = if (mode == 0) context.getString(R.string.preparing) else context.getString(R.string.unzipping)
    }
}
