/*
 * Lets the user pick an output location from three radio options and returns the choice through a
 * DestinationListener. onCheckedChanged keeps the radios mutually exclusive and records the
 * matching path in destinationPath: an empty string for rb_containing and FileUtils.rootFolderPath
 * for rb_default. A custom path is stored only through setPath. OK hands destinationPath to
 * onOKClicked. setPath touches views, so it works only after onCreate has run.
 */
package com.solmero.filecompress.extract.compress.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import com.solmero.filecompress.extract.compress.R
import com.solmero.filecompress.extract.compress.listeners.DestinationListener
import com.solmero.filecompress.extract.compress.utils.FileUtils
import com.dravaren.sms.popupmessage.widgets.TVCustom

class SelectDestinationDialog(context: Context, private val mListener: DestinationListener) : Dialog(context), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private lateinit var tvCancel: TVCustom
    private lateinit var tvPath: TVCustom
    private lateinit var tvOk: TVCustom
    private lateinit var layoutContaining: LinearLayout
    private lateinit var layoutDefault: LinearLayout
    private lateinit var layoutCustomize: LinearLayout
    private lateinit var rbContaining: RadioButton
    private lateinit var rbDefault: RadioButton
    private lateinit var rbCustomize: RadioButton

    /**
     * An empty string pairs with rb_containing, FileUtils.rootFolderPath pairs with rb_default,
     * and any other value is a custom path; this is the value onOKClicked receives.
     */
    private var destinationPath = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_destination)
        initUI()
        initAction()
    }

    private fun initUI() {
        tvCancel = findViewById(R.id.tv_cancel)
        tvPath = findViewById(R.id.tv_path)
        tvOk = findViewById(R.id.tv_ok)
        layoutContaining = findViewById(R.id.layout_containing)
        layoutDefault = findViewById(R.id.layout_default)
        layoutCustomize = findViewById(R.id.layout_customize)
        rbContaining = findViewById(R.id.rb_containing)
        rbDefault = findViewById(R.id.rb_default)
        rbCustomize = findViewById(R.id.rb_customize)
    }

    private fun initAction() {
        rbContaining.setOnCheckedChangeListener(this)
        rbDefault.setOnCheckedChangeListener(this)
        rbCustomize.setOnCheckedChangeListener(this)
        layoutContaining.setOnClickListener(this)
        layoutDefault.setOnClickListener(this)
        layoutCustomize.setOnClickListener(this)
        tvOk.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
    }

    /**
     * Each row layout forwards its click to its own radio button, so tapping anywhere in a row
     * selects it.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.layout_containing -> {
                rbContaining.isChecked = true
            }
            R.id.layout_default -> {
                rbDefault.isChecked = true
            }
            R.id.layout_customize -> {
                rbCustomize.isChecked = true
                // Checks the row first and then calls goToDestination; destinationPath changes
                // only when setPath is later given a path.
                mListener.goToDestination()
            }
            // destinationPath is read after dismiss, which does not clear it, so the listener gets
            // the last chosen path. Cancel dismisses without calling the listener.
            R.id.tv_ok -> {
                dismiss()
                mListener.onOKClicked(destinationPath)
            }
            R.id.tv_cancel -> {
                dismiss()
            }
        }
    }

    /**
     * Syncs the radios and the label with a path from outside. An empty newPath restores the
     * containing or default selection from destinationPath, and changes nothing when
     * destinationPath already holds a custom path.
     */
    fun setPath(newPath: String) {
        if (newPath == "") {
            if (destinationPath == "") {
                rbContaining.isChecked = true
                rbDefault.isChecked = false
                rbCustomize.isChecked = false
                tvPath.text = context.getString(R.string.select)
            } else if (destinationPath == FileUtils.rootFolderPath) {
                rbContaining.isChecked = false
                rbDefault.isChecked = true
                rbCustomize.isChecked = false
                tvPath.text = context.getString(R.string.select)
            }
        } else if (newPath == FileUtils.rootFolderPath) {
            destinationPath = FileUtils.rootFolderPath
            rbContaining.isChecked = false
            rbDefault.isChecked = true
            rbCustomize.isChecked = false
            tvPath.text = context.getString(R.string.select)
        } else {
            rbContaining.isChecked = false
            rbDefault.isChecked = false
            rbCustomize.isChecked = true
            destinationPath = newPath
            val displayPath = destinationPath.replace(Environment.getExternalStorageDirectory().absolutePath, context.getString(R.string.storage)).replace("/", " > ")
            tvPath.text = displayPath
        }
    }

    /**
     * Only a change to checked does anything: it unchecks the other two buttons, and those
     * unchecks come back here with isChecked false and do nothing, so there is no loop. Setting a
     * button to the state it already has fires no callback.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView!!.id) {
            R.id.rb_containing -> {
                if (isChecked) {
                    rbDefault.isChecked = false
                    rbCustomize.isChecked = false
                    destinationPath = ""
                }
            }
            R.id.rb_default -> {
                if (isChecked) {
                    rbContaining.isChecked = false
                    rbCustomize.isChecked = false
                    destinationPath = FileUtils.rootFolderPath
                }
            }
            // Unlike the other two branches, this one sets no path.
            R.id.rb_customize -> if (isChecked) {
                rbContaining.isChecked = false
                rbDefault.isChecked = false
            }
        }
    }
}
