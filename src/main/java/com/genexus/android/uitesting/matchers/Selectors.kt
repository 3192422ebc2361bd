/*
 * Turns a matcher and an optional context into an Espresso ViewInteraction, and offers a
 * best-effort scroll to a target. For the app bar, it first checks on the main thread whether the
 * item already shows. If not, it opens the overflow menu and aims the interaction at its popup
 * window.
 */
package com.genexus.android.uitesting.matchers

import android.graphics.Rect
import android.view.View
import androidx.appcompat.widget.ActionMenuView
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.ViewInteraction
import androidx.test.espresso.matcher.RootMatchers.isPlatformPopup
import androidx.test.espresso.matcher.ViewMatchers.isDescendantOfA
import com.genexus.android.core.activities.ActivityHelper
import com.genexus.android.core.base.services.Services
import com.genexus.android.uitesting.UITestingContext
import com.genexus.android.uitesting.utils.ViewHelper
import org.hamcrest.Matcher
import org.hamcrest.Matchers.allOf

object Selectors {

    /**
     * No context looks in the whole screen; ApplicationBar (any case) looks in the app bar, then in
     * its overflow menu; any other context names the container control that holds the target.
     */
    fun onControl(matcher: Matcher<View>, context: String?): ViewInteraction {
        if (context.isNullOrEmpty()) {
            return onView(matcher)
        }
        if (context.equals(UITestingContext.ApplicationBar.toString(), ignoreCase = true)) {
            return onAppBarItem(matcher)
        }
        // The container is matched by name, and the target may be at any depth inside it.
        return onView(allOf(matcher, isDescendantOfA(ControlMatchers.withName(context))))
    }

    /**
     * An action not shown in the bar is looked for in the overflow menu, which is opened for it.
     */
    private fun onAppBarItem(matcher: Matcher<View>): ViewInteraction {
        // True only when the overflow is open, meaning the item must be looked for in the popup.
        val overflowOpen = ViewHelper.onMain {
            val decorView = ActivityHelper.getCurrentActivity()?.window?.peekDecorView()
            when {
                decorView == null -> false
                // An item already shown anywhere in the window is used directly, without opening
                // the overflow.
                ViewHelper.findView(decorView) { it.isShown && matcher.matches(it) } != null -> false
                else -> {
                    val menuView = ViewHelper.findView(decorView) { it is ActionMenuView && it.isShown } as ActionMenuView?
                    menuView != null && (menuView.isOverflowMenuShowing || menuView.showOverflowMenu())
                }
            }
        }
        // isPlatformPopup points the search at the overflow's popup window instead of the activity
        // window.
        return if (overflowOpen) onView(matcher).inRoot(isPlatformPopup()) else onView(matcher)
    }

    /**
     * Scrolls every scrolling ancestor (ScrollView, NestedScrollView, HorizontalScrollView...) so
     * the view whose text or name is target shows. Never throws: a failure is only logged.
     */
    fun tryFindingInHierarchyAndScroll(target: String?) {
        if (target.isNullOrEmpty()) {
            return
        }
        try {
            ViewHelper.onMain {
                val root = ViewHelper.getRootView(ActivityHelper.getCurrentActivity())
                val view = root?.let { ViewHelper.getControlFromRootView(it, target) }
                // With immediate set to true, each scrolling parent is asked to scroll without
                // animation. A target that is not found causes no scroll.
                view?.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
            }
        } catch (e: Exception) {
            Services.Log.warning("Couldn't scroll to '$target': $e")
        }
    }
}
