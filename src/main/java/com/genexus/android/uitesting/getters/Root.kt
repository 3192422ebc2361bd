/*
 * Finds the topmost window that is not an activity window, such as a dialog or popup.
 * getNonMainView runs on the main thread through ViewHelper.onMain. It reads every window root
 * through reflection and skips the current activity's decor view, hidden windows and other
 * activity windows.
 */
package com.genexus.android.uitesting.getters

import android.view.View
import android.view.WindowManager
import com.genexus.android.core.activities.ActivityHelper
import com.genexus.android.core.base.services.Services
import com.genexus.android.uitesting.utils.ViewHelper

class Root {
    /**
     * The root view of the last shown window above the current activity's (a dialog or a popup),
     * or null when none shows. It only reads the window list, so it never waits.
     */
    fun getNonMainView(): View? = ViewHelper.onMain {
        val activityDecorView = ActivityHelper.getCurrentActivity()?.window?.peekDecorView()
        // Takes the last matching root in the list. If the activity has no decor view yet,
        // activityDecorView is null and no root is excluded by identity.
        windowRoots().lastOrNull { it !== activityDecorView && it.isShown && !isActivityWindow(it) }
    }

    /**
     * Another activity's window, e.g. one still showing while the current one starts.
     */
    private fun isActivityWindow(view: View): Boolean =
        (view.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION

    /**
     * WindowManagerGlobal is hidden, so its list of window root views is read through reflection.
     */
    private fun windowRoots(): List<View> = try {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        // mViews is private, so it is made accessible first. Any failure here, such as a missing
        // or blocked field, is caught below and yields an empty list, which makes getNonMainView
        // return null.
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance)
        (views as List<*>).filterIsInstance<View>()
    } catch (e: Exception) {
        Services.Log.warning("Window root views couldn't be read: $e")
        emptyList()
    }
}
