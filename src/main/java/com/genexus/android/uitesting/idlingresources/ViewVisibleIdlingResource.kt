package com.genexus.android.uitesting.idlingresources

import android.view.View
import com.genexus.android.core.activities.ActivityHelper
import com.genexus.android.core.base.services.Services
import com.genexus.android.uitesting.utils.ViewHelper
import java.util.concurrent.TimeUnit

/**
 * Class to wait for up to 25 seconds for a view with the given text or
 * the given control name to be visible in the screen.
 * @param rootView The root view under which to search for the control.
 * @param controlName The caption or control name of the view to wait for; must not be null or empty.
 */
open class ViewVisibleIdlingResource(
    private val rootView: View?,
    private val controlName: String?
) : BaseIdlingResource(true) {
    /**
     * The 25-second countdown starts when this resource is created, not when Espresso first polls
     * it.
     */
    private val wait: WaitingIdlingResource = WaitingIdlingResource(25, TimeUnit.SECONDS)

    init {
        // Fail at construction, so a missing name is never polled as a silent, instant idle.
        if (controlName == null || controlName.isEmpty()) {
            throw IllegalArgumentException("Control cannot be null or empty for ViewVisibleIdlingResource")
        }
    }

    override fun isIdle(): Boolean {
        if (controlName == null || controlName.isEmpty()) {
            // If control is null or empty return that is in idle state.
            return true
        }
        // After the timeout, report idle even though the view was never found, so the test is not
        // blocked forever.
        if (wait.isIdle()) {
            // Once the timeout has expired, report idle state.
            Services.Log.debug("ViewVisibleIdlingResource is returning because timeout has passed and view hasn't been found yet")
            return true
        }
        val currentActivity = ActivityHelper.getCurrentActivity()
        // Stay busy and retry on later polls until the timeout.
        if (rootView == null && currentActivity == null) {
            // If there is no root view or current activity do not continue.
            return false
        }
        // Resolved on every poll, so the search follows whichever activity is current.
        val root = rootView ?: currentActivity!!.findViewById<View>(android.R.id.content)
        // Match by visible text first, then by control name.
        val viewFoundInForm = getControlFromRootView(root, controlName)
        // A view that is found but only partly visible still counts as busy.
        return viewFoundInForm != null && ViewHelper.isFullyVisible(viewFoundInForm)
    }

    private fun getControlFromRootView(rootView: View, controlName: String): View? {
        val theView = getViewByText(rootView, controlName)
        return if (theView == null) {
            getViewByControlName(rootView, controlName)
        } else theView
    }

    protected open fun getViewByText(rootView: View, text: String): View? {
        return ViewHelper.getViewByText(rootView, text)
    }

    protected open fun getViewByControlName(rootView: View, controlName: String): View? {
        return ViewHelper.getViewByControlName(rootView, controlName)
    }

    override fun getName(): String {
        return super.getName() + " for '" + controlName + "'"
    }
}
