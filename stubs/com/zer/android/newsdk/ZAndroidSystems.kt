// Stand-in for an outside SDK that no registry here serves: its two calls only log, so the app's
// start runs as it would with the SDK present.
package com.zer.android.newsdk

import android.app.Activity
import android.util.Log

object ZAndroidSystems {
    @JvmStatic
    fun init(activity: Activity) {
        Log.i("ZAndroidSystems", "init " + activity.localClassName)
    }

    @JvmStatic
    fun onPermissionGranted(activity: Activity) {
        Log.i("ZAndroidSystems", "onPermissionGranted " + activity.localClassName)
    }
}
