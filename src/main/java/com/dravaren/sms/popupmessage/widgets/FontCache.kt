package com.dravaren.sms.popupmessage.widgets

import android.content.Context
import android.graphics.Typeface

/**
 * Loads fonts from the app's assets/fonts folder. The cache is shared by every instance, so each
 * font file is read once.
 */
class FontCache {
    companion object {
        private val fontCache = HashMap<String, Typeface>()
    }

    fun getTypeface(fileName: String, context: Context): Typeface {
        synchronized(fontCache) {
            return fontCache.getOrPut(fileName) {
                Typeface.createFromAsset(context.applicationContext.assets, "fonts/$fileName")
            }
        }
    }
}
