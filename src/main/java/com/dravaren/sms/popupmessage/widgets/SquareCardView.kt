/*
 * Keeps the card square by measuring it with its width spec for both dimensions. Any height the
 * layout asks for is ignored.
 */
package com.dravaren.sms.popupmessage.widgets

import android.content.Context
import android.support.v7.widget.CardView
import android.util.AttributeSet

/**
 * A CardView as tall as it is wide.
 */
class SquareCardView : CardView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec twice makes the height follow the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
