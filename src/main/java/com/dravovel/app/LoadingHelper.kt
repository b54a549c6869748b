/*
 * Shows and hides a centered loading indicator for each activity, adding it to the activity's
 * content frame the first time it is needed. Found views are cached by the activity's toString()
 * in weak references, so the cache does not keep them alive. When the cached reference is missing
 * or cleared, the lookup falls back to searching the content frame for R.id.loading. hide only
 * acts on a view that one of these lookups finds.
 */
package com.dravovel.app

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.dravovel.quantt.R
import com.wang.avi.AVLoadingIndicatorView
import java.lang.ref.WeakReference

class LoadingHelper private constructor() {

    companion object {

        // Keyed by the activity's toString()
        private val loadingViews = mutableMapOf<String, WeakReference<AVLoadingIndicatorView>>()

        private fun findLoadingView(activity: Activity): AVLoadingIndicatorView? {
            // get() returns null once the view has been collected, which sends the lookup to the
            // content frame.
            val loadingView = loadingViews[activity.toString()]?.get()
            return loadingView ?: (activity.findViewById<View>(android.R.id.content) as FrameLayout)
                    .findViewById<AVLoadingIndicatorView>(R.id.loading)
        }

        private fun putLoadingView(activity: Activity, view: AVLoadingIndicatorView) {
            loadingViews[activity.toString()] = WeakReference(view)
        }

        fun show(activity: Activity?) {
            if (activity == null) {
                return
            }
            val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
            var loadingView = findLoadingView(activity)
            // Nothing was cached or found, so inflate a fresh indicator, add it at wrap size with
            // centered gravity, and cache it for later calls.
            if (loadingView == null) {
                val lp = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                lp.gravity = Gravity.CENTER
                loadingView = View.inflate(activity, R.layout.loading, null) as AVLoadingIndicatorView
                content.addView(loadingView, lp)
                putLoadingView(activity, loadingView)
            }
            // isShown is false if this view or any ancestor is not visible. Skipping it when
            // already visible keeps repeated show calls from replaying the animation.
            if (!loadingView.isShown) {
                loadingView.smoothToShow()
            }
        }

        fun hide(activity: Activity?) {
            if (activity == null) {
                return
            }
            // Calling hide before any show finds nothing and returns silently.
            val loadingView = findLoadingView(activity) ?: return
            if (!loadingView.isShown) {
                return
            }
            loadingView.smoothToHide()
        }

    }
}
