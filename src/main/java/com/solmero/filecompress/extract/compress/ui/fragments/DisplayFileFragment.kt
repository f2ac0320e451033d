/*
 * Shows the contents of one folder in a grid and reports selection and navigation by broadcasting
 * intents that carry an absolute path in the "path" extra. Arguments built by getInstance are read
 * back in onCreate. onCreateView binds the views, and onViewCreated builds an empty adapter,
 * pre-selects the given paths and starts a background load. The load swaps the real list in on
 * completion and toggles the empty-folder label. The showFile flag goes to both the loader and the
 * adapter and decides which directory action a click broadcasts.
 */
package com.solmero.filecompress.extract.compress.ui.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solmero.filecompress.extract.compress.R
import com.solmero.filecompress.extract.compress.adapters.FileAdapter
import com.solmero.filecompress.extract.compress.listeners.FileAdapterListener
import com.solmero.filecompress.extract.compress.loaders.FileLoader
import com.solmero.filecompress.extract.compress.utils.Constants
import com.dravaren.sms.popupmessage.widgets.TVCustom
import java.io.File

class DisplayFileFragment : Fragment() {

    /**
     * Paths already selected when the fragment is created; they are given to the adapter before
     * the list loads.
     */
    private var mSelectedList = ArrayList<String>()
    private var mPath = ""
    /**
     * Passed to FileLoader and FileAdapter; it also picks between actionGoDirectory and
     * actionGoDirectorySelected.
     */
    private var mShowFile = true

    private lateinit var mAdapter : FileAdapter
    private lateinit var mContext : Context
    private lateinit var mLayoutManager: GridLayoutManager

    private lateinit var rvListFolder : RecyclerView
    private lateinit var tvEmptyFolder : TVCustom

    /**
     * Stores the arguments under "path", "selected" and "showFile", the keys onCreate reads back.
     */
    fun getInstance(mPath: String, mLst: ArrayList<String>, mShowFile: Boolean): DisplayFileFragment {
        val mFragment = DisplayFileFragment()
        val bundle = Bundle()
        bundle.putString("path", mPath)
        bundle.putStringArrayList("selected", mLst)
        bundle.putBoolean("showFile", mShowFile)
        mFragment.arguments = bundle
        return mFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the application context; the adapter, the drawable lookup and all three broadcasts
        // use it.
        mContext = activity!!.applicationContext
        // "path" and "selected" must be present or the !! throws; "showFile" falls back to true.
        mPath = arguments!!.getString("path")!!
        mShowFile = arguments!!.getBoolean("showFile", true)
        mSelectedList = arguments!!.getStringArrayList("selected")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_display_file, container, false)
        initUI(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // declareUI uses the views bound by initUI in onCreateView, so it has to run after that.
        declareUI()
    }

    private fun initUI(v: View) {
        tvEmptyFolder = v.findViewById(R.id.tv_empty_folder)
        rvListFolder = v.findViewById(R.id.rv_list_file)
    }

    @SuppressLint("StaticFieldLeak")
    private fun declareUI() {
        // Four columns, scrolling vertically.
        mLayoutManager = GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false)
        rvListFolder.layoutManager = mLayoutManager
        val dividerItemDecoration = DividerItemDecoration(context!!, DividerItemDecoration.HORIZONTAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider)!!)
        rvListFolder.addItemDecoration(dividerItemDecoration)

        // The adapter starts empty; the real list arrives in onPostExecute.
        val emptyList = ArrayList<File>()
        mAdapter =  FileAdapter(mContext, emptyList, mShowFile, object : FileAdapterListener {
            override fun onFileUnselected(mFileUnselected: File) {
                // Selection changes are not kept here; they are broadcast for any receiver
                // registered for these actions.
                val mIntentReceived = Intent(Constants.actionUnselected)
                mIntentReceived.putExtra("path", mFileUnselected.absolutePath)
                mContext.sendBroadcast(mIntentReceived)
            }

            override fun onFileSelected(mFileSelected: File) {
                val mIntentReceived = Intent(Constants.actionSelected)
                mIntentReceived.putExtra("path", mFileSelected.absolutePath)
                mContext.sendBroadcast(mIntentReceived)
            }

            override fun onFileClicked(mFileClicked: File) {
                // Clicks on plain files do nothing; only directories trigger navigation.
                if (mFileClicked.isDirectory) {
                    val mIntentReceived = if (mShowFile) {
                        Intent(Constants.actionGoDirectory)
                    } else {
                        Intent(Constants.actionGoDirectorySelected)
                    }
                    mIntentReceived.putExtra("path", mFileClicked.absolutePath)
                    mContext.sendBroadcast(mIntentReceived)
                }
            }
        })
        // Marks the pre-selected paths before the adapter is attached.
        mAdapter.setFileSelectedSet(mSelectedList)
        rvListFolder.adapter = mAdapter

        val mAsyncTask = @SuppressLint("StaticFieldLeak")
        object : AsyncTask<String, Void, ArrayList<File>>() {

            override fun doInBackground(vararg params: String?): ArrayList<File>? {
                // params[0] is mPath, the single argument passed to executeOnExecutor.
                return FileLoader.loadFileList(params[0]!!, mShowFile)
            }

            override fun onPostExecute(result: ArrayList<File>?) {
                super.onPostExecute(result)

                // A null result and an empty list are handled the same way: the adapter is cleared
                // and the empty-folder label is shown.
                if (result != null && result.size > 0) {
                    mAdapter.updateData(result)
                    tvEmptyFolder.visibility = View.GONE
                } else {
                    mAdapter.updateData(ArrayList())
                    tvEmptyFolder.visibility = View.VISIBLE
                }
            }
        }

        // Uses the thread pool instead of AsyncTask's serial default, so this load does not wait
        // behind other queued tasks.
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPath)
    }

}
