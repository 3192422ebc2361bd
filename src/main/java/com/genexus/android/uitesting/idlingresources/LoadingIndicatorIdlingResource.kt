/*
 * Reports busy to Espresso whenever the current activity shows an indeterminate progress bar,
 * rechecking each time isIdle is polled.
 */
package com.genexus.android.uitesting.idlingresources

import com.genexus.android.core.activities.ActivityHelper

/**
 * Busy while the current screen shows a loading indicator.
 */
class LoadingIndicatorIdlingResource(unregisterWhenIdle: Boolean) : BaseIdlingResource(unregisterWhenIdle) {

    override fun isIdle(): Boolean =
        !IdleChecking.isLoadingIndicatorPresent(ActivityHelper.getCurrentActivity())

    /**
     * The identity hash gives each instance a distinct name, so several can be registered at the
     * same time.
     */
    override fun getName(): String = super.getName() + "@" + System.identityHashCode(this)
}
