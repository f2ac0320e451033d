/*
 * Collects a name, a .zip or .rar extension and a destination folder for a new archive, then hands
 * them to the SetNameDialogListener. Browse only calls onPickFolder, and the chosen folder comes
 * back through setPath, which updates destinationDir and the breadcrumb label. OK checks that the
 * name is non-empty and that the file it builds does not already exist before dismissing and
 * calling onOkClicked.
 */
package com.solmero.filecompress.extract.compress.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.CompoundButton
import com.solmero.filecompress.extract.compress.R
import com.solmero.filecompress.extract.compress.listeners.SetNameDialogListener
import com.solmero.filecompress.extract.compress.utils.FileUtils
import com.dravaren.sms.popupmessage.widgets.EdtCustom
import com.dravaren.sms.popupmessage.widgets.RadioCustom
import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.alrerel.explorer.manager.utils.Utils
import java.io.File

class SetNameDialog(context: Context, private val mListener: SetNameDialogListener) : Dialog(context), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private lateinit var edtName: EdtCustom
    private lateinit var rbRar: RadioCustom
    private lateinit var rbZip: RadioCustom
    private lateinit var tvTarget: TVCustom
    private lateinit var tvCancel: TVCustom
    private lateinit var tvBrowse: TVCustom
    private lateinit var tvOk: TVCustom
    /**
     * Extension appended to the typed name; stays ".zip" until a radio button changes it.
     */
    private var type: String = ".zip"
    /**
     * Folder the new file goes into; setPath replaces it.
     */
    private var destinationDir: String = FileUtils.rootFolderPath

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_set_name)
        edtName = findViewById(R.id.edt_name)
        rbZip = findViewById(R.id.rb_zip)
        rbRar = findViewById(R.id.rb_rar)
        tvCancel = findViewById(R.id.tv_cancel)
        tvTarget = findViewById(R.id.tv_target)
        tvBrowse = findViewById(R.id.tv_browse)
        tvOk = findViewById(R.id.tv_ok)

        // Builds a breadcrumb: the external storage root becomes the storage label and each slash
        // becomes " > ", so "<root>/Docs" shows as "<label> > Docs".
        val localPath = destinationDir.replace(Environment.getExternalStorageDirectory().absolutePath, context.getString(R.string.storage)).replace("/", " > ")
        tvTarget.text = localPath

        rbZip.setOnCheckedChangeListener(this)
        rbRar.setOnCheckedChangeListener(this)

        tvBrowse.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        tvOk.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_cancel -> dismiss()
            R.id.tv_browse -> mListener.onPickFolder()
            R.id.tv_ok -> {
                // Only an exact empty string is rejected; the toast leaves the dialog open for
                // another try.
                if (edtName.text.toString() != "") {
                    // Example: destinationDir "/sdcard/Docs", name "report" and type ".zip" give
                    // "/sdcard/Docs/report.zip".
                    val fileName = destinationDir + File.separator +  edtName.text.toString() + type
                    val fileCheck = File(fileName)
                    if (fileCheck.exists()) {
                        val msg = context.getString(R.string.file_has_been_exists)
                        Utils.showToast(context, msg)
                    } else {
                        // The dialog is dismissed before the listener runs, and the listener gets
                        // the parts separately rather than the joined path.
                        dismiss()
                        mListener.onOkClicked(destinationDir, edtName.text.toString(), type)
                    }
                } else{
                    val msg = context.getString(R.string.please_enter_file_name)
                    Utils.showToast(context, msg)
                }
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView!!.id) {
            R.id.rb_zip -> {
                // Only the checked event sets type, so the uncheck event from the other button
                // cannot overwrite the new choice.
                if (isChecked) {
                    type = ".zip"
                }
            }
            R.id.rb_rar -> {
                if (isChecked) {
                    type = ".rar"
                }
            }
        }
    }

    /**
     * Touches tvTarget, so it must not run before onCreate has bound the views, or the lateinit
     * access throws.
     */
    fun setPath(mPath: String) {
        destinationDir = mPath
        val localPath = destinationDir.replace(Environment.getExternalStorageDirectory().absolutePath, context.getString(R.string.storage)).replace("/", " > ")
        tvTarget.text = localPath
    }

}
