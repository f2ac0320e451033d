/*
 * An EditText that, whichever constructor builds it, installs a filter rejecting emoji-like input
 * and sets its typeface from FontCache for one fixed font file name.
 */
package com.dravaren.sms.popupmessage.widgets

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import android.widget.EditText

class EdtCustom : EditText {
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    private fun init(context: Context){
        // Assigning filters replaces every InputFilter set earlier, including a maxLength filter
        // from the layout attributes, because the new array holds only this filter.
        filters = arrayOf(EmojiExcludeFilter())
        typeface = FontCache().getTypeface("SanFranciscoDisplay-Regular.otf", context)
    }

    // Rejects input that contains surrogate or other-symbol characters (emoji).
    private inner class EmojiExcludeFilter : InputFilter {
        /**
         * One matching character in source[start, end) rejects the whole insertion, so pasting
         * "hi" followed by an emoji inserts nothing at all, while returning null keeps the text
         * exactly as typed.
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            for (i in start until end) {
                val type = Character.getType(source[i])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    return ""
                }
            }
            return null
        }
    }

}
