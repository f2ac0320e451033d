/*
 * Small helpers for showing a short toast, turning a byte count into text in steps of 1024, and
 * checking that a whole group of runtime permissions is granted.
 */
package com.alrerel.explorer.manager.utils

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.widget.Toast
import java.text.DecimalFormat

object Utils {
    fun showToast(mContext: Context, msg: String) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * A size in bytes as readable text, for example 1536 gives "1.5 KB".
     */
    fun convertSize(size: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = size.toDouble()
        var unit = 0
        // Divides by 1024 until the value drops below 1024 or TB is reached. For example, 1048576
        // gives 1 with unit 1 and then 1 with unit 2, so the result is "1 MB". Values past TB keep
        // growing in TB.
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // The "#.##" pattern drops trailing zeros, so 1024 reads "1 KB". It uses the default
        // locale's decimal separator.
        return DecimalFormat("#.##").format(value) + " " + units[unit]
    }

    /**
     * PERMISSION_GRANTED only when every permission is granted.
     */
    fun checkPermissions(mContext: Context, permissions: Array<String>): Int {
        // An empty array skips the loop and counts as granted. The loop stops at the first
        // permission that is not granted.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return PackageManager.PERMISSION_DENIED
            }
        }
        return PackageManager.PERMISSION_GRANTED
    }
}
