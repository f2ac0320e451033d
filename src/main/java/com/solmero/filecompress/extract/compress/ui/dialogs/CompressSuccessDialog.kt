/*
 * Reports how a compression ended: the title shows the success or failure string, and the
 * destination path appears, rewritten as a readable breadcrumb, only on success.
 */
package com.solmero.filecompress.extract.compress.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.Window
import com.solmero.filecompress.extract.compress.R
import com.dravaren.sms.popupmessage.widgets.TVCustom

class CompressSuccessDialog(context: Context, private val isSuccess: Boolean, private var destinationPath: String) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_compress_success)
        val tvTitle = findViewById<TVCustom>(R.id.tv_title)
        val tvPath = findViewById<TVCustom>(R.id.tv_path)
        // Replaces the external storage root with the storage string, then every slash with " > ".
        // With root /storage/emulated/0, the path /storage/emulated/0/Zip/out becomes the storage
        // string followed by " > Zip > out". The value is computed even when the path stays
        // hidden.
        val displayPath = destinationPath.replace(Environment.getExternalStorageDirectory().absolutePath, context.getString(R.string.storage)).replace("/", " > ")
        if (isSuccess) {
            tvTitle.text = context.getString(R.string.compress_success)
            tvPath.visibility = View.VISIBLE
            tvPath.text = displayPath
        } else {
            tvTitle.text = context.getString(R.string.compress_fail)
            tvPath.visibility = View.GONE
        }

        findViewById<TVCustom>(R.id.tv_ok).setOnClickListener {
            dismiss()
        }
    }
}
