/*
 * Lets the user browse storage folders and returns the chosen one as the activity result. A root
 * DisplayFileFragment for external storage sits at the bottom. Each
 * Constants.actionGoDirectorySelected broadcast with a "path" extra pushes another
 * DisplayFileFragment, and that path is both its tag and its back-stack entry name. The top
 * entry's name is therefore the current folder: it drives the path label, and the select button
 * returns it with RESULT_OK. Back pops one level, or cancels once only the root remains.
 */
package com.solmero.filecompress.extract.compress.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.solmero.filecompress.extract.compress.R
import com.solmero.filecompress.extract.compress.ui.fragments.DisplayFileFragment
import com.solmero.filecompress.extract.compress.utils.Ads
import com.solmero.filecompress.extract.compress.utils.Constants
import com.dravaren.sms.popupmessage.widgets.TVCustom

class FolderPickerActivity : AppCompatActivity() {

    private var mContext: Context? = null
    private lateinit var mFragmentManager: FragmentManager
    private lateinit var imBack: ImageView
    private lateinit var tvSelect: TVCustom
    private lateinit var tvCurrentPath: TVCustom
    /**
     * The root fragment never goes on the back stack, so it is the top fragment only while the
     * stack is empty.
     */
    private lateinit var mRootFragment: DisplayFileFragment
    /**
     * It is registered in onCreate and unregistered in onDestroy, so it listens only for the
     * activity's lifetime.
     */
    private lateinit var mReceiver: BroadcastReceiver


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        mFragmentManager = supportFragmentManager
        setContentView(R.layout.activity_folder_picker)

        // This must run before the receiver can call addFragment, because getTopFragment reads the
        // lateinit mRootFragment when the stack is empty.
        replaceRootFragment()
        initUI()
        initAction()

        val iFilter = IntentFilter(Constants.actionGoDirectorySelected)
        mReceiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent!!.action == Constants.actionGoDirectorySelected){
                    addFragment(intent.getStringExtra("path"))
                }
            }
        }
        registerReceiver(mReceiver, iFilter)

        //banner ads
        val layoutAds : RelativeLayout = findViewById(R.id.layout_ads)
        Ads.banner(this, layoutAds, object : Ads.OnAdsListener{
            override fun onError() {
                layoutAds.visibility = View.INVISIBLE
            }

            override fun onAdLoaded() {
                layoutAds.visibility = View.VISIBLE
            }

            override fun onAdOpened() {
                layoutAds.visibility = View.VISIBLE
            }

        })
    }

    private fun initUI() {
        imBack = findViewById(R.id.im_back)
        tvSelect = findViewById(R.id.tv_select)
        tvCurrentPath = findViewById(R.id.tv_current_path)
    }

    private fun initAction() {
        imBack.setOnClickListener { onBackPressed() }
        tvSelect.setOnClickListener {
            // An empty stack means the user is still at the root storage folder. Otherwise the top
            // entry's name is the path that addFragment pushed.
            val currentPath: String? = if (mFragmentManager.backStackEntryCount == 0){
                Environment.getExternalStorageDirectory().absolutePath
            } else {
                mFragmentManager.getBackStackEntryAt(mFragmentManager.backStackEntryCount - 1).name
            }
            val mIntent = Intent()
            mIntent.putExtra("path", currentPath)
            setResult(RESULT_OK, mIntent)
            finish()
            // It is called right after finish so that this closing transition uses the
            // left-to-right animations.
            overridePendingTransition(R.anim.enter_ltr, R.anim.exit_ltr)
        }
        // This runs after every push or pop, so the label always follows the folder now on top.
        mFragmentManager.addOnBackStackChangedListener({
            val currentPath: String? = if (mFragmentManager.backStackEntryCount == 0){
                Environment.getExternalStorageDirectory().absolutePath
            } else {
                mFragmentManager.getBackStackEntryAt(mFragmentManager.backStackEntryCount - 1).name
            }
            currentPath?.let {
                // For example, if storage is /storage/emulated/0 and the path is
                // /storage/emulated/0/Download, the label becomes the storage string followed by "
                // > Download".
                tvCurrentPath.text = currentPath.replace(Environment.getExternalStorageDirectory().absolutePath, getString(R.string.storage)).replace("/", " > ")
            }
        })
    }

    /**
     * The current top is hidden, not removed, so popping the entry shows it again unchanged. Using
     * the path as both tag and entry name lets getTopFragment and the path lookups find it.
     */
    fun addFragment(path: String){
        val topFragment = getTopFragment()
        val mFragment = DisplayFileFragment().getInstance(path, ArrayList(), false)
        val mTransaction = mFragmentManager.beginTransaction()
        mTransaction
                .hide(topFragment!!)
                .add(R.id.layout_content, mFragment, path)
                .addToBackStack(path)
                .commit()
    }


    /**
     * Using replace without addToBackStack keeps the root off the stack, so pressing back at the
     * root ends the activity instead of emptying the screen.
     */
    private fun replaceRootFragment(){
        mRootFragment = DisplayFileFragment().getInstance(Environment.getExternalStorageDirectory().absolutePath, ArrayList(), false)
        val mTransaction = mFragmentManager.beginTransaction()
        mTransaction
                .replace(R.id.layout_content, mRootFragment)
                .commit()
    }

    /**
     * Finds the visible fragment by using the top entry's name as the tag, which works only
     * because addFragment sets both to the same path.
     */
    private fun getTopFragment(): DisplayFileFragment?{
        if (mFragmentManager.backStackEntryCount == 0){
            return mRootFragment
        } else if (mFragmentManager.backStackEntryCount > 0){
            val mTransactionCount = mFragmentManager.backStackEntryCount - 1
            val name = mFragmentManager.getBackStackEntryAt(mTransactionCount).name
            return mFragmentManager.findFragmentByTag(name) as DisplayFileFragment
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mReceiver)
    }

    /**
     * With an empty stack the result is canceled. Otherwise super pops one entry, which shows the
     * hidden fragment again and updates the path label.
     */
    override fun onBackPressed() {
        if (mFragmentManager.backStackEntryCount == 0){
            val mIntent = Intent()
            setResult(RESULT_CANCELED, mIntent)
            finish()
            overridePendingTransition(R.anim.enter_ltr, R.anim.exit_ltr)
        } else {
            super.onBackPressed()
        }
    }
}
