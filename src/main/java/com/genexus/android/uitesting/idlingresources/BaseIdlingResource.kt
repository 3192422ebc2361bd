/*
 * Turns a subclass's isIdle check into Espresso's IdlingResource contract. When isIdleNow finds
 * the resource idle, it notifies the stored callback and, if configured, unregisters itself.
 * Otherwise it schedules a recheck. Subclasses can also report idleness directly through
 * onTransitionToIdle, which uses the same callback.
 */
package com.genexus.android.uitesting.idlingresources

import android.os.Handler
import android.os.Looper
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import java.util.Timer
import kotlin.concurrent.schedule

abstract class BaseIdlingResource(val unregisterWhenIdle: Boolean) : IdlingResource {
    private var resourceCallback: IdlingResource.ResourceCallback? = null
    /**
     * This flag is set before scheduling and cleared on the main thread, so repeated busy polls
     * queue at most one pending recheck.
     */
    @Volatile private var checkPending = false
    override fun isIdleNow(): Boolean {
        val idle = isIdle()
        if (idle) {
            resourceCallback?.onTransitionToIdle()
            // With unregisterWhenIdle true, the resource removes itself after its first idle poll,
            // which also ends the recheck loop.
            if (unregisterWhenIdle) {
                IdlingRegistry.getInstance().unregister(this)
            }
        } else {
            checkAgainLater()
        }
        return idle
    }

    /**
     * Espresso under Robolectric polls a busy resource only once and then waits for its callback,
     * so a busy resource polls itself on the main thread until it is idle or unregistered.
     */
    private fun checkAgainLater() {
        if (checkPending) {
            return
        }
        checkPending = true
        // The shared daemon timer only waits. The recheck itself is posted to the main looper.
        timer.schedule(CHECK_AGAIN_MILLIS) {
            Handler(Looper.getMainLooper()).post {
                checkPending = false
                if (IdlingRegistry.getInstance().resources.contains(this@BaseIdlingResource)) {
                    isIdleNow()
                }
            }
        }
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

    companion object {
        private const val CHECK_AGAIN_MILLIS = 100L
        private val timer = Timer("idling resources", true)
    }
}
