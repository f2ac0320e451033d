/*
 * A TextView that picks one of four weights of a font from an integer style value and sets the
 * result, loaded through FontCache, as its typeface. Constructors that take an AttributeSet read
 * the style first and then apply the font, while the context-only constructor skips the read and
 * uses the default value 1.
 */
package com.dravaren.sms.popupmessage.widgets

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView
import com.solmero.filecompress.extract.compress.R

class TVCustom : TextView {
    /**
     * Must hold its final value before applyCustomFont runs, because the font choice reads it only
     * once.
     */
    private var style = 1

    constructor(context: Context) : super(context) {
        applyCustomFont(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?){
        // Passing 0 for both default arguments means the defStyleAttr and defStyleRes received by
        // the constructor are not consulted for this value.
        val attrsArr = context.theme.obtainStyledAttributes(attrs, R.styleable.TVCustom, 0, 0)
        try {
            style = attrsArr.getInteger(R.styleable.TVCustom_style, 1)
        } finally {
            // Recycling in finally returns the TypedArray even if the read throws, and it must not
            // be touched afterwards.
            attrsArr.recycle()
        }
        applyCustomFont(context)
    }

    private fun applyCustomFont(context: Context){
        // Values outside 0..3, such as 7, fall to the else branch and get the regular font, the
        // same as 1.
        val font = when(style){
            0 -> FontCache().getTypeface("SanFranciscoDisplay-Light.otf", context)
            1 -> FontCache().getTypeface("SanFranciscoDisplay-Regular.otf", context)
            2 -> FontCache().getTypeface("SanFranciscoDisplay-Medium.otf", context)
            3 -> FontCache().getTypeface("SanFranciscoDisplay-Semibold.otf", context)
            else -> FontCache().getTypeface("SanFranciscoDisplay-Regular.otf", context)
        }
        typeface = font
    }
}
