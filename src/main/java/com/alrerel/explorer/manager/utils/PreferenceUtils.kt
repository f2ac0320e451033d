/*
 * Keeps two on/off flags in the app's default shared preferences: whether the manual-compress
 * dialog is shown and whether ads are displayed. Each flag has a setter that saves through apply()
 * and a getter that reads it back.
 */
package com.alrerel.explorer.manager.utils

import android.content.Context
import android.preference.PreferenceManager

object PreferenceUtils {
    /**
     * Renaming these keys makes earlier saved values unreadable, so getters fall back to their
     * defaults.
     */
    private const val SHOW_COMPRESS_MANUALLY_DIALOG = "showCompressManualDialog"
    private const val DISPLAY_ADS = "displayAds"


    val base64RemoveAds = "YOUR_BASE64_LICENSE_KEY"

    fun setShowCompressManualDialog(mContext: Context, check: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(SHOW_COMPRESS_MANUALLY_DIALOG, check).apply()
    }

    fun hasShowCompressManualDialog(mContext: Context): Boolean {
        // Returns true until a setter stores false.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(SHOW_COMPRESS_MANUALLY_DIALOG, true)
    }

    fun setDisplayAds(mContext: Context, enabled: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(DISPLAY_ADS, enabled).apply()
    }

    fun hasDisplayAds(mContext: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(DISPLAY_ADS, true)
    }
}
