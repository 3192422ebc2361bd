/*
 * Detects a system dialog through UiAutomator by its title text and, when it is present, clicks a
 * button by its text. Both lookups need the exact text somewhere on screen.
 */
package com.genexus.android.uitesting.system

import androidx.test.uiautomator.UiDevice
import androidx.test.uiautomator.UiSelector
import com.genexus.android.core.base.services.Services

/**
 * A system dialog, outside the app's view hierarchy, known by its title text.
 */
class SystemDialog(private val device: UiDevice, private val title: String) {

    /**
     * Clicks the button with that text when the dialog shows; does nothing when it doesn't.
     */
    fun tapIfShown(buttonText: String) {
        if (!device.findObject(UiSelector().text(title)).exists()) {
            return
        }
        // The button is searched on the whole screen, not only within the dialog.
        val button = device.findObject(UiSelector().text(buttonText))
        if (button.exists()) {
            button.click()
        } else {
            // A missing button is only logged, so the test continues with the dialog still open.
            Services.Log.warning("Dialog '$title' shows without a '$buttonText' button")
        }
    }
}
