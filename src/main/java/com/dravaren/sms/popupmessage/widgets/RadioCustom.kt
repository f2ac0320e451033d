/*
 * A RadioButton whose constructors all call init, which sets its typeface from FontCache for one
 * fixed regular font file name, after passing the attribute and style arguments to RadioButton
 * unchanged.
 */
package com.dravaren.sms.popupmessage.widgets

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.RadioButton

class RadioCustom : RadioButton {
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
        applyCustomFont(context)
    }

    private fun applyCustomFont(context: Context){
        val font = FontCache().getTypeface("SanFranciscoDisplay-Regular.otf", context)
        // This runs after the superclass constructor has applied the layout attributes, so it
        // overrides any typeface or fontFamily given in XML.
        typeface = font
    }
}
