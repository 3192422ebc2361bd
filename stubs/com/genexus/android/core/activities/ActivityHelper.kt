// Stand-in for the core runtime: only what the UI-testing library calls.
package com.genexus.android.core.activities

import android.app.Activity
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage

object ActivityHelper {
    /** The activity now resumed, or null; the lifecycle monitor is read on the main thread. */
    @JvmStatic
    fun getCurrentActivity(): Activity? {
        if (Looper.myLooper() == Looper.getMainLooper()) return resumedActivity()
        var activity: Activity? = null
        InstrumentationRegistry.getInstrumentation().runOnMainSync { activity = resumedActivity() }
        return activity
    }

    private fun resumedActivity(): Activity? =
        ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).firstOrNull()
}
