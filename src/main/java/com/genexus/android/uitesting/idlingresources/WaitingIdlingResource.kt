/*
 * Records the time at construction and reports idle once the elapsed time reaches the timeout. It
 * passes true as the base's unregisterWhenIdle argument.
 */
package com.genexus.android.uitesting.idlingresources

import java.util.concurrent.TimeUnit

/**
 * Idle once timeout has passed since it was made. Wall-clock time is used, as SystemClock may be
 * paused in tests.
 */
class WaitingIdlingResource(timeout: Long, unit: TimeUnit) : BaseIdlingResource(true) {
    private val timeoutMillis = unit.toMillis(timeout)
    private val startTime = System.currentTimeMillis()

    /**
     * A timeout of 0 is idle on the first poll. A change to the wall clock shifts the deadline.
     */
    override fun isIdle(): Boolean = System.currentTimeMillis() - startTime >= timeoutMillis

    override fun getName(): String =
        super.getName() + " for " + timeoutMillis + " ms@" + System.identityHashCode(this)
}
