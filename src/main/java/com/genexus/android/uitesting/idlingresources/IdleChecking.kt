/*
 * Decides whether an activity's window currently shows a loading indicator. The tree search runs
 * on the main thread through ViewHelper.findView.
 */
package com.genexus.android.uitesting.idlingresources

import android.app.Activity
import android.widget.ProgressBar
import com.genexus.android.uitesting.utils.ViewHelper

object IdleChecking {
    /**
     * A shown indeterminate ProgressBar in the activity's window. Determinate ones (a SeekBar, a
     * RatingBar, a progress value) are not loading indicators.
     */
    fun isLoadingIndicatorPresent(activity: Activity?): Boolean {
        // peekDecorView does not create a decor view, so a null activity or one without a window
        // view counts as not loading.
        val decorView = activity?.window?.peekDecorView() ?: return false
        return ViewHelper.findView(decorView) { it is ProgressBar && it.isIndeterminate && it.isShown } != null
    }
}
