package com.genexus.android.uitesting.idlingresources

import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource

abstract class BaseIdlingResource(val unregisterWhenIdle: Boolean) : IdlingResource {
    private var resourceCallback: IdlingResource.ResourceCallback? = null
    override fun isIdleNow(): Boolean {
        val idle = isIdle()
        if (idle) {
            // Notify Espresso on every idle poll, not only on a busy-to-idle change.
            resourceCallback?.onTransitionToIdle()
            // With unregisterWhenIdle set, the first idle poll removes this resource from the
            // registry, so it acts as a one-time wait.
            if (unregisterWhenIdle) {
                IdlingRegistry.getInstance().unregister(this)
            }
        }
        return idle
    }

    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback) {
        this.resourceCallback = callback
    }

    abstract fun isIdle(): Boolean
    protected fun onTransitionToIdle() {
        resourceCallback?.onTransitionToIdle()
    }

    override fun getName(): String {
        return javaClass.name
    }
}
