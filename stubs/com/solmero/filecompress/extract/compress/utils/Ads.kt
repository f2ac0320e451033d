// Stand-in for the ad service, which is not rebuilt here. It keeps the remove-ads purchase in
// force: while PreferenceUtils.hasDisplayAds is true a banner shows a plain placeholder ad; once it
// is false no ad is placed and the listener's onError runs. Full-screen ads show nothing.
package com.solmero.filecompress.extract.compress.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.alrerel.explorer.manager.utils.PreferenceUtils

object Ads {
    interface OnAdsListener {
        fun onError()
        fun onAdLoaded()
        fun onAdOpened()
    }

    fun banner(activity: Activity, layout: RelativeLayout, listener: OnAdsListener) {
        if (placeAd(activity, layout, 50)) listener.onAdLoaded() else listener.onError()
    }

    fun largeBanner(activity: Activity, layout: RelativeLayout) {
        placeAd(activity, layout, 100)
    }

    fun full(context: Context) {
    }

    private fun placeAd(activity: Activity, layout: RelativeLayout, heightDp: Int): Boolean {
        layout.removeAllViews()
        if (!PreferenceUtils.hasDisplayAds(activity)) return false
        val ad = TextView(activity).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setBackgroundColor(Color.LTGRAY)
            setTextColor(Color.BLACK)
        }
        val height = (heightDp * activity.resources.displayMetrics.density).toInt()
        layout.addView(ad, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height))
        return true
    }
}
