/*
 * Keeps the image square by reusing the width measure spec as the height spec. Whatever height the
 * layout gives has no effect.
 */
package com.dravaren.sms.popupmessage.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView as tall as it is wide.
 */
class SquareImageView : ImageView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height spec is replaced by the width spec, so the view is as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
