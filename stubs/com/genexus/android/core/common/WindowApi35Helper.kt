// Stand-in for the core runtime: only what the UI-testing library calls.
package com.genexus.android.core.common

import android.view.Window
import android.view.WindowInsets

object WindowApi35Helper {
    /** [status bar height, navigation bar height] in px; zeros when the window has no insets yet. */
    @JvmStatic
    fun getBarsHeight(window: Window): IntArray {
        val insets = window.decorView.rootWindowInsets ?: return intArrayOf(0, 0)
        return intArrayOf(
            insets.getInsets(WindowInsets.Type.statusBars()).top,
            insets.getInsets(WindowInsets.Type.navigationBars()).bottom)
    }
}
