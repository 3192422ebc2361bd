/*
 * Handles an Android system permission dialog through UiAutomator by tapping a chosen button when
 * the dialog is showing. The alert kind comes from SystemAlert.get, and tapIfShown may narrow it
 * to Location or swap it to Tracking. It then finds the button by class and position, clicks it
 * and runs the alert's follow-up actions. Each pass first waits two seconds so the dialog has time
 * to appear.
 */
package com.genexus.android.uitesting.system

import android.os.Build
import android.widget.Button
import androidx.test.uiautomator.UiDevice
import androidx.test.uiautomator.UiSelector
import com.genexus.android.uitesting.system.alerts.Location
import com.genexus.android.uitesting.system.alerts.SystemAlert
import com.genexus.android.uitesting.system.alerts.Tracking

class PermissionDialog(
    private val device: UiDevice,
    alertTypeDescription: String?
) {
    /**
     * Mutable because tapIfShown may replace it, and a replacement stays for later calls on the
     * same instance.
     */
    private var alert: SystemAlert = SystemAlert.get(alertTypeDescription)

    fun tapIfShown(buttonTypeIndex: Short) {
        sleep()
        // Maps the numeric code to a button, so 5 gives AllowAlways; an unknown code gives null,
        // which is rejected only once a dialog is found to need handling.
        val buttonType = SystemAlertButton.values().firstOrNull { it.index == buttonTypeIndex }

        if (alert.type() == SystemAlertType.Any) {
            // If is "Any" type of alert and is showing the location permission alert, change alert to "Location"
            if (locationPermissionDialogPresent()) {
                alert = Location()
            }
        }
        // Allowing location always on API 31+ is handled as the tracking alert
        if (isTrackingAlert(alert, buttonType)) {
            alert = Tracking()
        }
        // Worked out from the final alert, after any swap to Tracking.
        val shouldRunPostPermissionActions = shouldRunPostPermissionActions(alert, buttonType)


        // No dialog text on screen and no follow-up actions due means there is nothing to do, so
        // an absent dialog is not an error.
        if (!permissionDialogPresent(alert) && !shouldRunPostPermissionActions) {
            return
        }

        if (buttonType == null) {
            throw IllegalArgumentException("Button description doesn't match any valid value")
        }

        // The alert turns the button type into a child index, and the selector picks the
        // clickable, non-checkable Button at that index.
        val index = alert.buttonIndex(buttonType)
        val buttonClass = Button::class.java.name
        val selector = UiSelector()
            .clickable(true)
            .checkable(false)
            .className(buttonClass)
            .index(index)

        val permissionButton = device.findObject(selector)

        if (!permissionButton.exists()) {
            throw IllegalArgumentException("Button '" + buttonType.name + "' doesn't exist")
        }

        val wasClicked = permissionButton.click()
        // Follow-up actions also run after a failed click when the button is positive and the
        // alert defines actions.
        if (wasClicked || shouldRunPostPermissionActions) {
            val actions = alert.postPermissionActions()
            if (actions != null) {
                sleep()
                for (actionId in actions) {
                    // The entry "Back" presses the system back key; any other entry is used as a
                    // resource id and clicked only if it is on screen.
                    if (actionId == "Back") {
                        device.pressBack()
                    } else {
                        val postPermissionOption = device.findObject(UiSelector().resourceId(actionId))
                        if (postPermissionOption.exists()) {
                            postPermissionOption.clickAndWaitForNewWindow()
                        }
                    }
                }
            }
        }
    }

    private fun locationPermissionDialogPresent(): Boolean {
        return permissionDialogPresent(Location())
    }

    private fun permissionDialogPresent(alert: SystemAlert): Boolean {
        // True as soon as any one of the alert's description texts is found on screen.
        alert.descriptions().any { device.findObject(UiSelector().textContains(it)).exists() }.apply {
            return this
        }
    }

    private fun shouldRunPostPermissionActions(alert: SystemAlert, button: SystemAlertButton?): Boolean {
        // Positive means Ok or any button after it; a null button never qualifies.
        return hasPostPermissionActions(alert) && button?.isPositive() == true
    }

    private fun hasPostPermissionActions(alert: SystemAlert): Boolean {
        return alert.postPermissionActions()?.isNotEmpty() == true
    }

    private fun isTrackingAlert(alert: SystemAlert, button: SystemAlertButton?): Boolean {
        return alert.type() == SystemAlertType.Location
                && button == SystemAlertButton.AllowAlways
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    companion object {
        private fun sleep() {
            try {
                // An interruption is caught and ignored, so the wait just ends early.
                Thread.sleep(2 * 1000.toLong())
            } catch (e: InterruptedException) {
            }
        }
    }

}
