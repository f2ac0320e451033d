/*
 * A TextView whose four constructors each set its typeface from FontCache for one fixed bold font
 * file name. The font is set after the superclass has applied the layout attributes, so it wins
 * over any typeface given in XML. Each constructor body repeats the same two lines.
 */
package com.dravaren.sms.popupmessage.widgets

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView

class TVSplash : TextView {
    constructor(context: Context) : super(context) {
        val font = FontCache().getTypeface("FS CherrySwash-Bold.otf", context)
        typeface = font
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val font = FontCache().getTypeface("FS CherrySwash-Bold.otf", context)
        typeface = font
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val font = FontCache().getTypeface("FS CherrySwash-Bold.otf", context)
        typeface = font
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        val font = FontCache().getTypeface("FS CherrySwash-Bold.otf", context)
        typeface = font
    }
}
