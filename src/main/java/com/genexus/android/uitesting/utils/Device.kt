/*
 * Device helpers for instrumented UI tests, each taking the UiDevice from the current
 * instrumentation. tryWakeup returns true at once if the screen is on. Otherwise it wakes the
 * screen and drags a path through four fixed points, returning false only on RemoteException.
 * takeScreenshot delegates to Screenshot.takeAndSave and logs any exception instead of letting it
 * fail the test.
 */
package com.genexus.android.uitesting.utils

import android.app.Activity
import android.graphics.Point
import android.os.RemoteException
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.uiautomator.UiDevice
import com.genexus.android.core.base.services.Services
import com.genexus.android.uitesting.visual.Screenshot
import java.io.File

object Device {

    /**
     * Wake up the device's screen.
     */
    fun tryWakeup(): Boolean {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        val device = UiDevice.getInstance(instrumentation)
        if (device.isScreenOn) {
            return true
        }

        try {
            device.wakeUp()

            // Swipe across the screen after waking it up.
            val swipes: MutableList<Point> = ArrayList()
            swipes.add(Point(248, 1520))
            swipes.add(Point(248, 929))
            swipes.add(Point(796, 1520))
            swipes.add(Point(796, 929))
            // The second argument is the number of UiAutomator steps per segment between
            // consecutive points, which sets the speed of the drag.
            device.swipe(swipes.toTypedArray(), 10)
            return true
        } catch (ignored: RemoteException) {
            return false
        }
    }

    fun takeScreenshot(activity: Activity?, fileName: String): File? {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        val device = UiDevice.getInstance(instrumentation)
        return try {
            Screenshot.takeAndSave(device, activity, fileName)
        } catch (exception: Exception) {
            Services.Log.error(exception)
            // Null tells the caller that no file was written.
            null
        }
    }
}
