/*
 * Keeps Espresso busy for LOAD_WAIT_SECONDS. isIdle is delegated to a WaitingIdlingResource
 * created together with this object, so the timer starts at construction, not at registration.
 */
package com.genexus.android.uitesting.idlingresources

import java.util.concurrent.TimeUnit

/**
 * Busy for a fixed wait from when a query viewer starts loading. It does not unregister itself:
 * QueryViewerIdlingManager.release() does.
 */
class QueryViewerIdlingResource : BaseIdlingResource(false) {
    private val wait = WaitingIdlingResource(LOAD_WAIT_SECONDS, TimeUnit.SECONDS)

    override fun isIdle(): Boolean = wait.isIdle()

    override fun getName(): String = super.getName() + "@" + System.identityHashCode(this)

    companion object {
        const val LOAD_WAIT_SECONDS = 3L
    }
}
