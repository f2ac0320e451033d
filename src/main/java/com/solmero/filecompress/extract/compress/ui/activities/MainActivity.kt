/*
 * Main screen of the app. On start it connects a billing client, wires three buttons, and either
 * asks for storage permissions or, if they are already held, creates a temp folder, starts
 * ZAndroidSystems and shows two ad banners. onRequestPermissionsResult repeats that same setup
 * once the grant arrives. The compress and unzip buttons open their activities with a slide
 * animation and then call Ads.full. The remove-ads button looks up one product and launches its
 * purchase, and the result comes back through onPurchasesUpdated, which writes the display-ads
 * preference.
 */
package com.solmero.filecompress.extract.compress.ui.activities

import android.Manifest
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.zer.android.newsdk.ZAndroidSystems
import com.solmero.filecompress.extract.compress.R
import com.solmero.filecompress.extract.compress.utils.Ads
import com.solmero.filecompress.extract.compress.utils.FileUtils
import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.alrerel.explorer.manager.utils.PreferenceUtils
import com.alrerel.explorer.manager.utils.Utils

/**
 * The activity acts as its own click listener for the three buttons and as the billing client's
 * purchase listener.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener, PurchasesUpdatedListener {

    /**
     * Set to this activity as the first step of onCreate, before any other method reads it.
     */
    private lateinit var mContext: Context
    /**
     * Both storage permissions are checked and requested together as one group.
     */
    private val appPermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * onRequestPermissionsResult handles only this code and passes any other code to super.
     */
    private val permissionRequestCode = 1
    /**
     * Built in setupBillingClient during onCreate and never cleared, which the non-null assertions
     * in onClick rely on.
     */
    var mBillingClient: BillingClient? = null

    private lateinit var tvCompress: TVCustom
    private lateinit var tvUnzip: TVCustom
    private lateinit var imRemoveAds: ImageView

    /**
     * With an OK code, each purchase whose sku equals the no-ads id turns ads off, and other skus
     * are ignored. OK with a null list changes nothing. Any other code, including a user cancel,
     * shows a toast and turns ads on.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            if (purchases != null) {
                for (purchase in purchases) {
                    val sku = purchase.sku
                    if (sku.equals("com.inzipfile.pro.noads")) {
                        PreferenceUtils.setDisplayAds(mContext, false)
                    }
                }
            }
        } else {
            Utils.showToast(mContext, "Payment failed")
            PreferenceUtils.setDisplayAds(mContext, true)
        }
    }

    /**
     * Order matters here: the content view must exist before initUI looks up views, and initUI
     * must fill the lateinit fields before initAction uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.activity_main)
        setupBillingClient()
        initUI()
        initAction()
        // checkPermissions returns a PackageManager grant code for the whole array. Below M no
        // request is made, so the setup in the else branch does not run.
        if (Utils.checkPermissions(mContext, appPermissions) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(appPermissions, permissionRequestCode)
            }
        } else {
            // The temp folder and the ads start only once both permissions are held.
            FileUtils.createTempFolder()
            ZAndroidSystems.init(this)
            ZAndroidSystems.onPermissionGranted(this)
            val layoutAds = findViewById<RelativeLayout>(R.id.layout_ads)
            // The banner container becomes visible only after an ad loads or opens. On error it is
            // set INVISIBLE, which keeps its space in the layout.
            Ads.banner(this, layoutAds, object : Ads.OnAdsListener {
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
            Ads.largeBanner(this, findViewById(R.id.layout_ads_2))
        }
    }

    private fun initUI() {
        tvCompress = findViewById(R.id.tv_compress)
        tvUnzip = findViewById(R.id.tv_unzip)
        imRemoveAds = findViewById(R.id.im_remove_ads)
    }

    private fun initAction() {
        tvCompress.setOnClickListener(this)
        tvUnzip.setOnClickListener(this)
        imRemoveAds.setOnClickListener(this)
    }

    /**
     * The animation bundle is built on every click but only the first two branches use it.
     */
    override fun onClick(v: View?) {
        val options = ActivityOptions.makeCustomAnimation(mContext, R.anim.enter_rtl,
            R.anim.exit_rtl).toBundle()
        when (v!!.id) {
            R.id.tv_compress -> {
                startActivity(Intent(mContext, CompressActivity::class.java), options)
                Ads.full(mContext)
            }
            R.id.tv_unzip -> {
                startActivity(Intent(mContext, UnzipActivity::class.java), options)
                Ads.full(mContext)
            }
            R.id.im_remove_ads -> {
                // This id must match the literal checked in onPurchasesUpdated, or a completed
                // purchase will not turn ads off.
                val skuList = listOf("com.inzipfile.pro.noads")
                // isReady stays false until the connection started in setupBillingClient succeeds,
                // and after the service disconnects.
                if (mBillingClient!!.isReady) {
                    val params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(BillingClient.SkuType.INAPP)
                        .build()
                    // The callback gets a response code i and the details list, and launches one
                    // billing flow for each entry returned.
                    mBillingClient!!.querySkuDetailsAsync(params
                    ) { i, list ->
                        if (i == BillingClient.BillingResponse.OK) {
                            for (skuDetails in list) {
                                Log.e("abcde", "Sku: " + skuDetails.sku + " \nPrice: " + skuDetails.price)
                                val flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build()
                                mBillingClient!!.launchBillingFlow(this, flowParams)
                            }
                        } else {
                            Utils.showToast(mContext, "Can't query sku details")
                        }
                    }
                } else {
                    Utils.showToast(mContext, "Billing Client not ready")
                }
            }
        }
    }

    private fun setupBillingClient() {
        // Registering this activity as the listener routes every purchase result to
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build()
        mBillingClient!!.startConnection(object : BillingClientStateListener {
            // The setup result is only printed; onClick checks readiness on its own through
            // isReady.
            override fun onBillingSetupFinished(billingResponseCode: Int) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) System.out.println("BILLING | startConnection | RESULT OK") else System.out.println(
                    "BILLING | startConnection | RESULT: " + billingResponseCode
                )
            }

            // Nothing reconnects here, so later remove-ads clicks show the not-ready toast.
            override fun onBillingServiceDisconnected() {
                System.out.println("BILLING | onBillingServiceDisconnected | DISCONNECTED")
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            // The grant state is checked again with checkPermissions instead of reading
            // grantResults.
            if (Utils.checkPermissions(mContext, appPermissions) != PackageManager.PERMISSION_GRANTED) {
                // Asked again only while the system still shows the request; after "don't ask
                // again" it would be refused at once, and asking again would loop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.any { shouldShowRequestPermissionRationale(it) }) {
                    requestPermissions(permissions, permissionRequestCode)
                }
            } else {
                // This repeats the granted branch of onCreate, except that the temp folder is
                // created last here.
                ZAndroidSystems.init(this)
                ZAndroidSystems.onPermissionGranted(this)
                val layoutAds = findViewById<RelativeLayout>(R.id.layout_ads)
                Ads.banner(this, layoutAds, object : Ads.OnAdsListener {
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
                Ads.largeBanner(this, findViewById(R.id.layout_ads_2))
                FileUtils.createTempFolder()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
