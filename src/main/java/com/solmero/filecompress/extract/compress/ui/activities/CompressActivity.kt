/*
 * Lets the user browse external storage, pick files and folders, and pack them into an archive at
 * a chosen place. Browsing is a stack of DisplayFileFragment instances: the root fills the content
 * layout, and each deeper directory is added on top, hiding the one below, with its path as both
 * tag and back-stack name. Broadcasts for entering a directory, selecting and unselecting update
 * the shared mSelectedFileCompress list and the count label. Pressing compress opens
 * SetNameDialog, and its OK starts a copy into the temp folder, then compression with live
 * progress, then a result dialog whose dismissal finishes the activity.
 */
package com.solmero.filecompress.extract.compress.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout

import com.solmero.filecompress.extract.compress.R
import com.solmero.filecompress.extract.compress.listeners.CompressFileListener
import com.solmero.filecompress.extract.compress.listeners.SetNameDialogListener
import com.solmero.filecompress.extract.compress.ui.dialogs.CompressManualDialog
import com.solmero.filecompress.extract.compress.ui.dialogs.CompressSuccessDialog
import com.solmero.filecompress.extract.compress.ui.dialogs.PreparingDialog
import com.solmero.filecompress.extract.compress.ui.dialogs.ProgressDialog
import com.solmero.filecompress.extract.compress.ui.dialogs.SetNameDialog
import com.solmero.filecompress.extract.compress.ui.fragments.DisplayFileFragment
import com.solmero.filecompress.extract.compress.utils.Ads
import com.solmero.filecompress.extract.compress.utils.Constants
import com.solmero.filecompress.extract.compress.utils.FileUtils
import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.alrerel.explorer.manager.utils.PreferenceUtils
import com.alrerel.explorer.manager.utils.Utils

import java.io.File

/**
 * Acts as its own click listener for the back icon and the compress button; the selection state
 * lives here, not in the fragments, so it survives moving between directories.
 */
@SuppressLint("SetTextI18n", "StaticFieldLeak")
class CompressActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var tvSelectedFileCount: TVCustom
    private lateinit var tvCompress: TVCustom
    private lateinit var tvCurrentPath: TVCustom
    private lateinit var imBack: ImageView
    private lateinit var mReceiver: BroadcastReceiver
    private lateinit var mFragmentManager: FragmentManager
    private lateinit var mRootFragment: DisplayFileFragment
    lateinit var mContext: Context
    private lateinit var mSetNameDialog: SetNameDialog

    /**
     * Absolute paths of selected files and folders, kept in selection order; each fragment gets
     * only the entries whose direct parent is its directory, through getFileSelectedInDirectory.
     */
    val mSelectedFileCompress = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept so that dialogs, toasts and tasks built inside anonymous objects can reach the
        // activity.
        mContext = this
        mFragmentManager = this.supportFragmentManager
        // Clears the temp directory before anything is copied into it. It runs on the serial
        // executor, so the copy started by execute() in onClick waits until it has finished.
        object : AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg p0: Void?): Void? {
                FileUtils.deleteTempDirectory()
                return null
            }
        }.execute()

        setContentView(R.layout.activity_compress)

        // Shown while the preference reports true; the dismiss listener writes false, so it keeps
        // appearing until the user dismisses it once.
        if (PreferenceUtils.hasShowCompressManualDialog(mContext)) {
            CompressManualDialog(mContext).apply {
                window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setOnDismissListener {
                    PreferenceUtils.setShowCompressManualDialog(mContext, false)
                }
            }.also { dialog ->
                dialog.show()
                // The window is sized after show(), giving the dialog full width and height fitted
                // to its content; the same pattern is used for every dialog here.
                dialog.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }

        // Order matters: the views must be found before declareUI and initAction use them, and
        // replaceRootFragment must assign mRootFragment before any addFragment call looks up the
        // top fragment.
        initUI()
        declareUI()
        initAction()
        replaceRootFragment()


        val filterGoDirectory = IntentFilter(Constants.actionGoDirectory).apply {
            addAction(Constants.actionSelected)
            addAction(Constants.actionUnselected)
        }
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(p0: Context?, mIntent: Intent?) {
                when (mIntent!!.action) {
                    Constants.actionGoDirectory -> {
                        val path = mIntent.getStringExtra("path")
                        // An empty path opens nothing.
                        if (path != "") addFragment(path)
                    }
                    Constants.actionSelected -> {
                        val path = mIntent.getStringExtra("path")
                        // Drop entries that lie directly inside the newly selected path
                        if (mSelectedFileCompress.size > 0) {
                            val mList = arrayListOf<String>()
                            for (i in mSelectedFileCompress) {
                                val parentPath = File(i).parentFile!!.absolutePath
                                if (parentPath != path) {
                                    mList.add(i)
                                }
                            }
                            mSelectedFileCompress.clear()
                            mSelectedFileCompress.addAll(mList)
                        }
                        mSelectedFileCompress.add(path)
                        // Same label rule as declareUI.
                        if (mSelectedFileCompress.size == 0) {
                            tvSelectedFileCount.text = getString(R.string.no_file_selected)
                        } else if (mSelectedFileCompress.size == 1) {
                            tvSelectedFileCount.text = "1 " + getString(R.string.file_selected)
                        } else {
                            tvSelectedFileCount.text =
                                "${mSelectedFileCompress.size} ${getString(R.string.files_selected)}"
                        }
                    }
                    Constants.actionUnselected -> {
                        val path = mIntent.getStringExtra("path")
                        // Removes only the first matching entry; a path that is not in the list
                        // changes nothing but the label refresh.
                        mSelectedFileCompress.remove(path)
                        if (mSelectedFileCompress.size == 0) {
                            tvSelectedFileCount.text = getString(R.string.no_file_selected)
                        } else if (mSelectedFileCompress.size == 1) {
                            tvSelectedFileCount.text = "1 " + getString(R.string.file_selected)
                        } else {
                            tvSelectedFileCount.text =
                                "${mSelectedFileCompress.size} ${getString(R.string.files_selected)}"
                        }
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only broadcasts from this app are delivered
            registerReceiver(mReceiver, filterGoDirectory, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mReceiver, filterGoDirectory)
        }

        // Ad callbacks toggle visibility; INVISIBLE on error keeps the layout's space rather than
        // collapsing it.
        val mAdsLayout = findViewById<RelativeLayout>(R.id.layout_ads)
        Ads.banner(this, mAdsLayout, object : Ads.OnAdsListener {
            override fun onAdOpened() {
                mAdsLayout.visibility = View.VISIBLE
            }

            override fun onAdLoaded() {
                mAdsLayout.visibility = View.VISIBLE
            }

            override fun onError() {
                mAdsLayout.visibility = View.INVISIBLE
            }
        })
    }

    private fun initUI() {
        imBack = findViewById(R.id.im_back)
        tvSelectedFileCount = findViewById(R.id.tv_selected_file_count)
        tvCompress = findViewById(R.id.tv_compress)
        tvCurrentPath = findViewById(R.id.tv_current_path)
    }

    /**
     * Label rule: zero gives the "no file" text, one gives "1 " plus the singular text, and any
     * larger count n gives "n " plus the plural text.
     */
    private fun declareUI() {
        if (mSelectedFileCompress.size == 0) {
            tvSelectedFileCount.text = getString(R.string.no_file_selected)
        } else if (mSelectedFileCompress.size == 1) {
            tvSelectedFileCount.text = "1 " + getString(R.string.file_selected)
        } else {
            tvSelectedFileCount.text =
                "${mSelectedFileCompress.size} ${getString(R.string.files_selected)}"
        }
    }

    private fun initAction() {
        imBack.setOnClickListener(this)
        tvCompress.setOnClickListener(this)
        // Keeps the breadcrumb in step with the back stack: an empty stack means the root fragment
        // is on top.
        mFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                if (mFragmentManager.backStackEntryCount == 0) {
                    tvCurrentPath.text = getString(R.string.storage)
                } else {
                    val mEntry = mFragmentManager.getBackStackEntryAt(mFragmentManager.backStackEntryCount - 1)
                    if (mEntry.name != null) {
                        // Example: if the storage root is R and the entry name is R +
                        // "/Download/Docs", the text becomes the storage label followed by " >
                        // Download > Docs"; an entry without a name leaves the old text in place.
                        val mDir = mEntry.name!!
                            .replace(Environment.getExternalStorageDirectory().absolutePath, getString(R.string.storage), false)
                            .replace("/", " > ")
                        tvCurrentPath.text = mDir
                    }
                }
            }

        })
    }

    /**
     * Hides the current top fragment instead of replacing it, so popping the back stack shows it
     * again as it was. The path is used both as fragment tag and back-stack name, which
     * getTopFragment and the breadcrumb listener rely on.
     */
    fun addFragment(path: String) {
        val mListSelected = getFileSelectedInDirectory(path)
        val mNewFragment = DisplayFileFragment().getInstance(path, mListSelected, true)
        mFragmentManager.beginTransaction()
            .hide(getTopFragment()!!)
            .add(R.id.layout_content, mNewFragment, path)
            .addToBackStack(path)
            .commit()
    }

    /**
     * The root fragment is committed without addToBackStack, so it is never popped; with an empty
     * back stack, back finishes the activity.
     */
    private fun replaceRootFragment() {
        val mRootPath = Environment.getExternalStorageDirectory().absolutePath
        val listSelected = getFileSelectedInDirectory(mRootPath)
        mRootFragment = DisplayFileFragment().getInstance(mRootPath, listSelected, true)
        mFragmentManager.beginTransaction()
            .replace(R.id.layout_content, mRootFragment)
            .commit()
    }

    /**
     * Resolves the visible fragment: the root when the back stack is empty, otherwise the fragment
     * whose tag equals the name of the last back-stack entry.
     */
    private fun getTopFragment(): DisplayFileFragment? {
        if (mFragmentManager.backStackEntryCount == 0) {
            return mRootFragment
        } else if (mFragmentManager.backStackEntryCount > 0) {
            val mTag =
                mFragmentManager.getBackStackEntryAt(mFragmentManager.backStackEntryCount - 1).name
            return mFragmentManager.findFragmentByTag(mTag) as DisplayFileFragment
        }
        return null
    }

    @SuppressLint("StaticFieldLeak")
    override fun onClick(p0: View?) {
        when (p0!!.id) {
            R.id.im_back -> {
                onBackPressed()
            }
            R.id.tv_compress -> {
                // With nothing selected only a toast is shown and no dialog opens.
                if (mSelectedFileCompress.isEmpty()) {
                    Utils.showToast(mContext, getString(R.string.no_file_selected))
                } else {
                    mSetNameDialog = SetNameDialog(mContext, object : SetNameDialogListener {
                        override fun onPickFolder() {
                            // Request code 11 matches the branch in onActivityResult that hands
                            // the picked folder to mSetNameDialog.
                            startActivityForResult(
                                Intent(mContext, FolderPickerActivity::class.java),
                                11,
                                ActivityOptions.makeCustomAnimation(
                                    mContext,
                                    R.anim.enter_rtl,
                                    R.anim.exit_rtl
                                ).toBundle()
                            )
                        }

                        // Runs two AsyncTasks in sequence: the second is created in the first's
                        // onPostExecute, so compression starts only after every selected item has
                        // been copied. Both run on the default serial executor, behind the
                        // temp-directory cleanup queued in onCreate.
                        override fun onOkClicked(mDestinationDir: String, mName: String, mType: String) {
                            object : AsyncTask<Void, Void, Void>() {
                                private lateinit var mPreparingDialog: PreparingDialog
                                override fun onPreExecute() {
                                    super.onPreExecute()
                                    // Not cancelable and not closable by touch, so the user cannot
                                    // leave the screen while the copy runs.
                                    mPreparingDialog = PreparingDialog(mContext, 0)
                                    mPreparingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                    mPreparingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                    mPreparingDialog.setCancelable(false)
                                    mPreparingDialog.setCanceledOnTouchOutside(false)
                                    mPreparingDialog.show()
                                    mPreparingDialog.window!!.setLayout(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                    )
                                }

                                override fun doInBackground(vararg p0: Void?): Void? {
                                    // Each selected entry is copied into the temp folder:
                                    // directories with copyDirectory, plain files with copyFile.
                                    mSelectedFileCompress.forEach {
                                        if (File(it).isDirectory)
                                            FileUtils.copyDirectory(
                                                File(it),
                                                File(FileUtils.tempFolderPath)
                                            )
                                        else
                                            FileUtils.copyFile(File(it), File(FileUtils.tempFolderPath))
                                    }
                                    return null
                                }

                                override fun onPostExecute(result: Void?) {
                                    super.onPostExecute(result)
                                    mPreparingDialog.dismiss()
                                    // Second stage: a non-cancelable progress dialog shows each
                                    // path as compressFile reports it.
                                    object : AsyncTask<Void, String, Boolean>() {
                                        private lateinit var mProgressDialog: ProgressDialog
                                        override fun onPreExecute() {
                                            super.onPreExecute()
                                            mProgressDialog = ProgressDialog(mContext)
                                            mProgressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                            mProgressDialog.setCancelable(false)
                                            mProgressDialog.setCanceledOnTouchOutside(false)
                                            mProgressDialog.show()
                                            mProgressDialog.window!!.setLayout(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                            )
                                        }

                                        // Gets the destination folder, archive name and type from
                                        // SetNameDialog; its result becomes the Boolean given to
                                        // onPostExecute.
                                        override fun doInBackground(vararg p0: Void?): Boolean {
                                            return FileUtils.compressFile(
                                                mDestinationDir,
                                                mName,
                                                mType,
                                                object : CompressFileListener {
                                                    override fun onProgress(pathAdded: String) {
                                                        // The listener runs on the background thread;
                                                        // publishProgress hands each path to
                                                        // onProgressUpdate on the main thread.
                                                        publishProgress(pathAdded)
                                                    }
                                                })
                                        }

                                        override fun onProgressUpdate(vararg values: String?) {
                                            super.onProgressUpdate(*values)
                                            // Each publishProgress call passes exactly one path,
                                            // so only the first value is read.
                                            mProgressDialog.update(values[0]!!)
                                        }

                                        override fun onPostExecute(result: Boolean?) {
                                            super.onPostExecute(result)
                                            // A null or false result counts as failure; either way
                                            // the result dialog is shown before the progress
                                            // dialog closes.
                                            if (result != null && result) {
                                                showSuccessDialog(true, mDestinationDir)
                                            } else {
                                                showSuccessDialog(false, mDestinationDir)
                                            }
                                            mProgressDialog.dismiss()
                                        }
                                    }.execute()
                                }


                            }.execute()
                        }

                    })
                    mSetNameDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    mSetNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    mSetNameDialog.setCanceledOnTouchOutside(false)
                    mSetNameDialog.setCancelable(false)
                    mSetNameDialog.show()
                    mSetNameDialog.window!!.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            }
        }
    }

    /**
     * Reports the outcome for the given destination path. The dialog cannot be cancelled, and its
     * dismissal finishes the activity with a left-to-right transition and requests a full-screen
     * ad, so every compress attempt ends this screen.
     */
    fun showSuccessDialog(isSuccess: Boolean, mPath: String) {
        CompressSuccessDialog(mContext, isSuccess, mPath).apply {
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setOnDismissListener {
                finish()
                overridePendingTransition(R.anim.enter_ltr, R.anim.exit_ltr)
                Ads.full(mContext)
            }
        }.also { dialog ->
            dialog.show()
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Keeps only entries whose direct parent equals mParentPath; for example, with ["/s/A/x",
     * "/s/A/b/y"] and "/s/A" the result is ["/s/A/x"].
     */
    private fun getFileSelectedInDirectory(mParentPath: String): ArrayList<String> {
        val mResult = arrayListOf<String>()
        mSelectedFileCompress.forEach {
            if (File(it).parentFile!!.absolutePath == mParentPath) {
                mResult.add(it)
            }
        }
        return mResult
    }

    /**
     * Back first pops the directory stack, and once only the root is left it finishes the
     * activity; the left-to-right animation is requested after either case.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.enter_ltr, R.anim.exit_ltr)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            11 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Only a RESULT_OK reply is used; a missing data Intent throws here, outside
                    // the try block.
                    val mPath = data!!.getStringExtra("path")
                    try {
                        // A null path or an unset dialog throws inside the try, so the error is
                        // only printed and the dialog keeps its earlier path.
                        mSetNameDialog.setPath(mPath!!)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            else -> {
                // Other request codes go to the default handling.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
