/*
 * Lists archive files found under the external storage root, sorted by file name, and lets the
 * user select some and extract them to a chosen folder. onCreate looks up the views, builds the
 * adapter and wires the select-all toggle in that order, then fills the shared zipFile list on a
 * background AsyncTask and hands it to the adapter. Tapping unzip opens a destination dialog,
 * which can launch a folder picker (request 12) whose result comes back through onActivityResult.
 * Confirming the dialog extracts each selected archive on a background task, shows a toast, then
 * rescans storage and resets the selection, count label and toggle.
 */
package com.solmero.filecompress.extract.compress.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ToggleButton

import com.github.ybq.android.spinkit.SpinKitView
import com.solmero.filecompress.extract.compress.R
import com.solmero.filecompress.extract.compress.adapters.UnzipFileAdapter
import com.solmero.filecompress.extract.compress.listeners.DestinationListener
import com.solmero.filecompress.extract.compress.listeners.LoadZipFileListener
import com.solmero.filecompress.extract.compress.listeners.UnzipAdapterListener
import com.solmero.filecompress.extract.compress.loaders.FileLoader
import com.solmero.filecompress.extract.compress.ui.dialogs.PreparingDialog
import com.solmero.filecompress.extract.compress.ui.dialogs.SelectDestinationDialog
import com.solmero.filecompress.extract.compress.utils.Ads
import com.solmero.filecompress.extract.compress.utils.FileUtils
import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.alrerel.explorer.manager.utils.Utils

import java.io.File

@SuppressLint("StaticFieldLeak", "SetTextI18n")
class UnzipActivity : AppCompatActivity(), View.OnClickListener{
    /**
     * Shared by both scan tasks: cleared in onPreExecute, filled in doInBackground, then passed to
     * the adapter in onPostExecute.
     */
    val zipFile = ArrayList<String>()
    private lateinit var rvUnzipFile: RecyclerView
    private lateinit var imBack: ImageView
    private lateinit var tvUnzip: TVCustom
    lateinit var tvSelectedFileCount: TVCustom
    lateinit var toggleSelectAll: ToggleButton
    lateinit var spinKit: SpinKitView
    lateinit var mAdapter: UnzipFileAdapter
    lateinit var mContext: Context
    /**
     * Assigned only when unzip is tapped with a non-empty selection; onActivityResult relies on it
     * because request 12 is started only from this dialog's listener.
     */
    private lateinit var destinationDialog : SelectDestinationDialog

    /**
     * Order matters: mContext must be set before declareUI builds the adapter, setContentView must
     * precede the findViewById calls in initUI, and initUI must run before declareUI and
     * initAction use the views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this@UnzipActivity
        setContentView(R.layout.activity_unzip)
        initUI()
        declareUI()
        initAction()

        @SuppressLint("StaticFieldLeak")
        val mAsyncLoadAllZipFile = object : AsyncTask<Void, Void, Void>() {
            override fun onPreExecute() {
                super.onPreExecute()
                spinKit.visibility = View.VISIBLE
                // Cleared on the UI thread before the background fill, so a repeated scan does not
                // duplicate entries.
                zipFile.clear()
            }

            override fun doInBackground(vararg p0: Void?): Void? {
                val rootPath = Environment.getExternalStorageDirectory().absolutePath
                FileLoader.loadZipFile(rootPath, object : LoadZipFileListener {
                    override fun onFileSearched(mFilePath: String) {
                        zipFile.add(mFilePath)
                    }
                })
                // Sorts by file name only, ignoring folders: "/sdcard/b/a.zip" comes before
                // "/sdcard/a/b.zip". String.compareTo is case-sensitive, so "Zeta.zip" sorts
                // before "alpha.zip".
                zipFile.sortWith(Comparator{p0 , p1 ->
                    val name0 = File(p0).name
                    val name1 = File(p1).name
                    name0.compareTo(name1)
                })
                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                // Runs on the main thread, so the adapter is updated only after the whole list is
                // collected and sorted.
                mAdapter.updateData(zipFile)
                spinKit.visibility = View.GONE
            }
        }
        // The thread pool lets this scan run alongside other AsyncTasks instead of waiting in the
        // default serial queue.
        mAsyncLoadAllZipFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        val adsLayout = findViewById<RelativeLayout>(R.id.layout_ads)
        Ads.banner(this, adsLayout, object : Ads.OnAdsListener {
            override fun onError() {
                // INVISIBLE rather than GONE keeps the banner area's space in the layout.
                adsLayout.visibility = View.INVISIBLE
            }

            override fun onAdLoaded() {
                adsLayout.visibility = View.VISIBLE
            }

            override fun onAdOpened() {
                adsLayout.visibility = View.VISIBLE
            }
        })
    }


    private fun initUI() {
        rvUnzipFile = findViewById(R.id.rv_unzip_file)
        toggleSelectAll = findViewById(R.id.toggle_select_all)
        imBack = findViewById(R.id.im_back)
        tvSelectedFileCount = findViewById(R.id.tv_selected_file_count)
        tvUnzip = findViewById(R.id.tv_unzip)
        spinKit = findViewById(R.id.spin_kit)
    }

    private fun declareUI() {
        rvUnzipFile.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        // Invoked through UnzipAdapterListener when selection changes; it rewrites the count label
        // and syncs the toggle. Example: 0 selected shows no_file_selected, 1 shows "1 " plus
        // file_selected, 4 shows "4 " plus files_selected.
        val unzipAdapterListener = object : UnzipAdapterListener {
            override fun onSelectFileHandler() {
                val listFileSelected = mAdapter.getSelectedList()
                tvSelectedFileCount.text = if (listFileSelected.size == 0) {
                    getString(R.string.no_file_selected)
                } else if (listFileSelected.size == 1) {
                    "1 ${getString(R.string.file_selected)}"
                } else {
                    "${listFileSelected.size} ${getString(R.string.files_selected)}"
                }
                // Detach the listener while syncing the toggle so select-all is not triggered
                toggleSelectAll.setOnCheckedChangeListener(null)
                // Checked only when every row is selected, e.g. 3 of 3; with an empty list 0
                // equals 0, so it is also checked.
                toggleSelectAll.isChecked = listFileSelected.size == mAdapter.itemCount
                // Reattaches the same select-all behaviour that initAction installs, replacing
                // that listener after the first selection change.
                toggleSelectAll.setOnCheckedChangeListener { p0, isChecked ->
                    if (isChecked) {
                        // With no items nothing is selected and the label is left as it was.
                        if (mAdapter.itemCount > 0) {
                            for (i in 0 until mAdapter.itemCount) {
                                mAdapter.addSelected(i)
                            }
                            // The count is read back from the adapter after selecting, so the
                            // label shows the adapter's own selected total.
                            tvSelectedFileCount.text =
                                "${mAdapter.getSelectedList().size} ${getString(
                                    if (mAdapter.getSelectedList().size == 1) R.string.file_selected else R.string.files_selected
                                )}"
                        }
                    } else {
                        if (mAdapter.itemCount > 0) {
                            for (i in 0 until mAdapter.itemCount) {
                                mAdapter.removeSelected(i)
                            }
                            tvSelectedFileCount.text = getString(R.string.no_file_selected)
                        }
                    }
                }
            }
        }
        // Starts empty; rows arrive when the scan task's onPostExecute calls updateData.
        mAdapter = UnzipFileAdapter(mContext, ArrayList(), unzipAdapterListener)
        rvUnzipFile.adapter = mAdapter
    }

    private fun initAction() {
        // Initial select-all behaviour, used until the first selection change replaces it with the
        // identical listener from declareUI.
        toggleSelectAll.setOnCheckedChangeListener { p0, isChecked ->
            if (isChecked) {
                if (mAdapter.itemCount > 0) {
                    for (i in 0 until mAdapter.itemCount) {
                        mAdapter.addSelected(i)
                    }
                    tvSelectedFileCount.text =
                        "${mAdapter.getSelectedList().size} ${getString(if (mAdapter.getSelectedList().size == 1) R.string.file_selected else R.string.files_selected)}"
                }
            } else {
                if (mAdapter.itemCount > 0) {
                    for (i in 0 until mAdapter.itemCount) {
                        mAdapter.removeSelected(i)
                    }
                    tvSelectedFileCount.text = getString(R.string.no_file_selected)
                }
            }
        }
        // Both views route to onClick, which switches on the view id.
        imBack.setOnClickListener(this)
        tvUnzip.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.im_back -> {
                onBackPressed()
            }

            R.id.tv_unzip -> {
                // Captured once at click time; the extraction task iterates this list, not a later
                // selection.
                val listSelected = mAdapter.getSelectedList()
                // Without a selection no dialog opens and only a toast is shown.
                if (listSelected.size > 0) {
                    val listener = object : DestinationListener {
                        override fun goToDestination() {
                            val options = ActivityOptions.makeCustomAnimation(
                                mContext,
                                R.anim.enter_rtl,
                                R.anim.exit_rtl
                            )
                            // Request code 12 must match the branch in onActivityResult that
                            // passes the picked folder back to destinationDialog.
                            startActivityForResult(
                                Intent(mContext, FolderPickerActivity::class.java),
                                12, options.toBundle()
                            )
                        }

                        // destinationDir comes from the dialog; when it is empty, each archive is
                        // extracted into its own parent folder.
                        override fun onOKClicked(destinationDir: String) {
                            @SuppressLint("StaticFieldLeak") val mAsyncUnzipFile =
                                object : AsyncTask<Void, Void, Boolean>() {
                                    // Created in onPreExecute and dismissed in onPostExecute, both
                                    // on the main thread.
                                    private lateinit var mPreparingDialog: PreparingDialog
                                    override fun onPreExecute() {
                                        super.onPreExecute()
                                        mPreparingDialog =
                                            PreparingDialog(
                                                mContext,
                                                1
                                            )
                                        mPreparingDialog.window!!.setBackgroundDrawable(
                                            ColorDrawable(
                                                Color.TRANSPARENT
                                            )
                                        )
                                        // Window features must be requested before the dialog's
                                        // content is set up, so this comes before show().
                                        mPreparingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                        // The dialog cannot be dismissed by back or outside touch;
                                        // only onPostExecute closes it.
                                        mPreparingDialog.setCancelable(false)
                                        mPreparingDialog.setCanceledOnTouchOutside(false)
                                        mPreparingDialog.show()
                                        // Widens the dialog to full screen width with height
                                        // fitting its content, applied after show().
                                        mPreparingDialog.window!!.setLayout(
                                            WindowManager.LayoutParams.MATCH_PARENT,
                                            WindowManager.LayoutParams.WRAP_CONTENT
                                        )

                                    }

                                    override fun doInBackground(vararg p0: Void?): Boolean {
                                        // A failed archive only clears this flag; the loop keeps
                                        // extracting the remaining ones.
                                        var allUnzipped = true
                                        for (filePath in listSelected) {
                                            val destination: String
                                            if (destinationDir != "") {
                                                destination = destinationDir
                                            } else {
                                                destination = File(filePath).parentFile.absolutePath
                                            }
                                            // Each archive gets its own subfolder named without
                                            // its last extension: "/sdcard/Download/photos.zip"
                                            // with destination "/sdcard/Out" goes to
                                            // "/sdcard/Out/photos", and "backup.tar.zip" gives
                                            // "backup.tar".
                                            if (!FileUtils.unzipFile(
                                                filePath,
                                                "$destination${File.separator}${File(filePath).nameWithoutExtension}"
                                            )) allUnzipped = false
                                        }
                                        // Returned after the loop has processed every selected
                                        // archive: false when any of them failed.
                                        return allUnzipped
                                    }

                                    override fun onPostExecute(result: Boolean?) {
                                        super.onPostExecute(result)
                                        // A null result is reported as a failure, the same as
                                        // false.
                                        if (result != null) {
                                            if (result) Utils.showToast(
                                                mContext,
                                                getString(R.string.unzip_success)
                                            )
                                            else Utils.showToast(
                                                mContext,
                                                getString(R.string.unzip_failure)
                                            )

                                        } else Utils.showToast(
                                            mContext,
                                            getString(R.string.unzip_failure)
                                        )
                                        // Dismissed before the full-screen ad and the rescan
                                        // start.
                                        mPreparingDialog.dismiss()
                                        Ads.full(mContext)

                                        // Rescans after extraction so the list reflects the
                                        // current state of storage.
                                        @SuppressLint("StaticFieldLeak") val mAsyncLoadUnzipFile =
                                            object : AsyncTask<Void, Void, Void>() {
                                                override fun onPreExecute() {
                                                    super.onPreExecute()
                                                    // Selection is cleared before the list is replaced,
                                                    // so no stale selections carry over to the new rows.
                                                    mAdapter.clearSelectedList()
                                                    spinKit.visibility = View.VISIBLE
                                                    zipFile.clear()
                                                }

                                                override fun doInBackground(vararg p0: Void?): Void? {
                                                    val rootPath =
                                                        Environment.getExternalStorageDirectory().absolutePath
                                                    FileLoader.loadZipFile(rootPath,
                                                        object : LoadZipFileListener {
                                                            override fun onFileSearched(mFilePath: String) {
                                                                zipFile.add(mFilePath)
                                                            }
                                                        })
                                                    // Same name-only ordering as the initial scan.
                                                    zipFile.sortWith(Comparator{p0 , p1 ->
                                                        val name0 = File(p0).name
                                                        val name1 = File(p1).name
                                                        name0.compareTo(name1)
                                                    })
                                                    return null
                                                }

                                                override fun onPostExecute(result: Void?) {
                                                    super.onPostExecute(result)
                                                    mAdapter.updateData(zipFile)
                                                    if (zipFile.size > 0) {
                                                        for (i in zipFile.indices) {
                                                            // The "checkedChange" payload asks the adapter for a
                                                            // partial rebind of each row so its checked state is
                                                            // redrawn.
                                                            mAdapter.notifyItemChanged(
                                                                i,
                                                                "checkedChange"
                                                            )
                                                        }
                                                    }
                                                    // If the toggle was checked, this fires its
                                                    // listener, whose uncheck branch deselects every row
                                                    // again and sets the same label.
                                                    toggleSelectAll.isChecked = false
                                                    tvSelectedFileCount.text =
                                                        getString(R.string.no_file_selected)
                                                    spinKit.visibility = View.GONE
                                                }
                                            }
                                        mAsyncLoadUnzipFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                                    }
                                }
                            // execute() runs on AsyncTask's default serial executor, unlike the
                            // scans, which use the thread pool.
                            mAsyncUnzipFile.execute()
                        }
                    }
                    // A new dialog is built on each tap, replacing the previous one in the field.
                    destinationDialog = SelectDestinationDialog(mContext, listener)
                    destinationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    // Transparent background and full-width layout match the styling of the
                    // preparing dialog.
                    destinationDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    destinationDialog.show()
                    destinationDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                } else Utils.showToast(mContext, getString(R.string.no_zip_rar_file_selected))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Result of the folder picker started from the destination dialog
            12 -> {
                // Any result other than RESULT_OK, or a missing "path" extra, sets an empty path
                // on the dialog.
                if (resultCode == Activity.RESULT_OK) {
                    val path = data!!.getStringExtra("path")
                    if (path != null) {
                        destinationDialog.setPath(path)
                    } else {
                        destinationDialog.setPath("")
                    }
                } else {
                    destinationDialog.setPath("")
                }
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // Left-to-right animations mirror the right-to-left ones used when the folder picker is
        // opened.
        overridePendingTransition(R.anim.enter_ltr, R.anim.exit_ltr)
    }
}
