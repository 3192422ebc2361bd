/*
 * Registers Espresso idling resources that make later test actions wait for a view to become
 * visible, for a fixed delay, or for a loading indicator. It also removes them by type from the
 * global IdlingRegistry. Every register call goes through one private helper. The two clear
 * methods scan the registry's current resources and unregister the instances that match. Callers
 * clear before registering again, so resources from an earlier command do not keep gating later
 * ones.
 */
package com.genexus.android.uitesting

import android.view.View
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import com.genexus.android.uitesting.idlingresources.LoadingIndicatorIdlingResource
import com.genexus.android.uitesting.idlingresources.StrippedViewVisibleIdlingResource
import com.genexus.android.uitesting.idlingresources.ViewVisibleIdlingResource
import com.genexus.android.uitesting.idlingresources.WaitingIdlingResource
import java.util.concurrent.TimeUnit

object IdlingResourcesManager {

    fun registerStrippedViewIdlingResource(root: View?, target: String?) {
        registerIdlingResource(StrippedViewVisibleIdlingResource(root, target))
    }

    fun registerViewIdlingResource(root: View?, target: String?) {
        registerIdlingResource(ViewVisibleIdlingResource(root, target))
    }

    fun registerWaitingResource(timeout: Long, unit: TimeUnit) {
        registerIdlingResource(WaitingIdlingResource(timeout, unit))
    }

    fun registerLoadingIndicatorResource() {
        registerIdlingResource(LoadingIndicatorIdlingResource(true))
    }

    private fun registerIdlingResource(resource: IdlingResource) {
        IdlingRegistry.getInstance().register(resource)
    }

    fun clearCurrentViewVisibleIdlingResources() {
        IdlingRegistry.getInstance().resources.filterIsInstance<ViewVisibleIdlingResource>().forEach {
            IdlingRegistry.getInstance().unregister(it)
        }
    }

    fun clearCurrentLoadingIndicatorIdlingResources() {
        IdlingRegistry.getInstance().resources.filterIsInstance<LoadingIndicatorIdlingResource>().forEach {
            // Only loading-indicator resources whose unregisterWhenIdle flag is set are removed;
            // the others stay registered.
            if (it.unregisterWhenIdle) {
                IdlingRegistry.getInstance().unregister(it)
            }
        }
    }

}
