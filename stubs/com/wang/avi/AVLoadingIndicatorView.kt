// Stand-in for the loading indicator of com.wang.avi, which is not served: a plain square
// that fades in and out.
package com.wang.avi

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation

/**
 * Draws nothing, unlike the library's animated indicator.
 */
class AVLoadingIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val size = (40 * resources.displayMetrics.density).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    fun smoothToShow() {
        visibility = VISIBLE
        startAnimation(AlphaAnimation(0f, 1f).apply { duration = 300 })
    }

    fun smoothToHide() {
        visibility = GONE
        startAnimation(AlphaAnimation(1f, 0f).apply { duration = 300 })
    }
}
