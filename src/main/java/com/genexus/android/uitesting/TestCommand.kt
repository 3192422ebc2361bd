/*
 * Runs one UI-test command. Callers set a command name and parameters through the chained with*
 * methods, then pass the action to logAndRun. Before the action runs, it logs the start and resets
 * the idling resources so Espresso waits for a loading indicator, a fixed delay or the target
 * control. It then scrolls the target into view. On failure it may capture a screenshot and
 * rethrows; in every case it logs the duration and outcome.
 */
package com.genexus.android.uitesting

import android.app.Activity
import android.os.Build
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.uiautomator.UiDevice
import com.genexus.android.core.activities.ActivityHelper
import com.genexus.android.core.base.services.Services
import com.genexus.android.core.base.utils.ResultRunnable
import com.genexus.android.core.utils.UITestingUtils
import com.genexus.android.uitesting.getters.Root
import com.genexus.android.uitesting.idlingresources.IdleChecking
import com.genexus.android.uitesting.logging.TestLogger
import com.genexus.android.uitesting.matchers.Selectors
import com.genexus.android.uitesting.system.SystemDialog
import com.genexus.android.uitesting.utils.Device
import com.genexus.android.uitesting.utils.ViewHelper
import com.genexus.android.uitesting.visual.isVisualTestingException
import java.io.File
import java.util.concurrent.TimeUnit

class TestCommand {

    companion object {
        @JvmField val BACK: String = "back"
        @JvmField val TAP: String = "tap"
        @JvmField val LONG_TAP: String = "longTap"
        @JvmField val DOUBLE_TAP: String = "doubleTap"
        @JvmField val FILL: String = "fill"
        @JvmField val PICK_DATE: String = "pickDate"
        @JvmField val PICK_TIME: String = "pickTime"
        @JvmField val PICK_DATETIME: String = "pickDateTime"
        @JvmField val SELECT_VALUE: String = "selectValue"
        @JvmField val SWIPE: String = "swipe"
        @JvmField val DRAG: String = "drag"
        @JvmField val WAIT: String = "wait"

        @JvmField val VERIFY_TEXT: String = "verifyText"
        @JvmField val VERIFY_GRID_ROWS_COUNT: String = "verifyGridRowsCount"
        @JvmField val VERIFY_CHECKBOX: String = "verifyCheckbox"
        @JvmField val VERIFY_CONTROL_VALUE: String = "verifyControlValue"
        @JvmField val VERIFY_CONTROL_ENABLED: String = "verifyControlEnabled"
        @JvmField val VERIFY_CONTROL_VISIBLE: String = "verifyControlVisible"
        @JvmField val VERIFY_MSG: String = "verifyMsg"
        @JvmField val VERIFY_SCREENSHOT: String = "verifyScreenshot"

        @JvmField val TAP_SYSTEM_ALERT_IF_SHOWN: String = "tapSystemAlertIfShown"

        @JvmField val IS_CONTROL_ENABLED: String = "isControlEnabled"
        @JvmField val IS_CONTROL_VISIBLE: String = "isControlVisible"
        @JvmField val GET_CONTROL_VALUE: String = "getControlValue"
        @JvmField val GET_CHECKBOX_VALUE: String = "getCheckboxValue"
        @JvmField val GET_GRID_ROWS_COUNT: String = "getGridRowsCount"
        @JvmField val IS_SHOWING_MESSAGE: String = "isShowingMessage"
        @JvmField val GET_MESSAGE_TEXT: String = "getMessageText"
        @JvmField val VERIFY_CONDITION: String = "verifyCondition"

        /**
         * Commands in this list wait only when the "expected" parameter is the Boolean false; see
         * isVisibilityCheckCommand.
         */
        private val VISIBILITY_CHECK_COMMANDS = listOf(VERIFY_CONTROL_VISIBLE, VERIFY_TEXT, VERIFY_MSG)
        private val STRIP_WHITESPACES_COMMANDS = listOf(VERIFY_CONTROL_VALUE, VERIFY_TEXT, VERIFY_MSG)

        /**
         * Lives in the companion object and is shared by every instance, so the dialog check in
         * logAndRun runs once per process rather than once per command object.
         */
        private var isFirstCommand = true
    }

    private var command: String? = null
    /**
     * Keys read by this class are "context", "target", "expected" and "value"; withParameters
     * replaces the whole map.
     */
    private var parameters: MutableMap<String, Any?> = mutableMapOf()

    fun logAndRun(r: Runnable)
    {
       // Wraps the Runnable so both overloads share one logging and waiting path; the Unit result
       // is discarded.
       logAndRun(ResultRunnable<Unit> { r.run() })
    }

    fun <T> logAndRun(r: ResultRunnable<T>): T?
    {
        if (isFirstCommand) {
            isFirstCommand = false

            // The dialog dismissal is attempted only on API level 33 (TIRAMISU).
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                tryDismissingBluetoothKeepsStoppingDialog()
            }
        }

        // Throws before the try block if withCommand was never called, so such a call produces
        // neither a start nor an end log entry.
        val command = this.command ?: throw IllegalArgumentException("Command cannot be null")
        // These casts throw ClassCastException if a non-String value was stored under "context" or
        // "target".
        val context = this.parameters["context"] as String?
        val target = this.parameters["target"] as String?

        var executionFailed = false
        var exceptionImageFile: File? = null
        val commandExecutionStartTimestamp = System.currentTimeMillis()

        TestLogger.startingCommand(command, parameters)
        // Loading-indicator resources flagged for removal are dropped first. A fresh one is
        // registered only if an indicator is present right now, so Espresso waits on loading only
        // when something is loading.
        IdlingResourcesManager.clearCurrentLoadingIndicatorIdlingResources()

        if (IdleChecking.isLoadingIndicatorPresent(ActivityHelper.getCurrentActivity())){
            IdlingResourcesManager.registerLoadingIndicatorResource()
        }

        // View-visibility resources left by the previous command are removed before new ones are
        // chosen.
        IdlingResourcesManager.clearCurrentViewVisibleIdlingResources()

        scrollTo(target, context)

        if (!target.isNullOrEmpty()) {
            // Negative visibility checks and value checks get a fixed 2.5 s wait instead of a wait
            // for the control. For example, verifyControlVisible with expected=false takes this
            // branch.
            if (shouldWaitForCommand(command, parameters)) {
                IdlingResourcesManager.registerWaitingResource(2500, TimeUnit.MILLISECONDS)
            } else if (shouldWaitForControl(target, context)) {
                // Reached only for a target outside the application bar that is not yet fully
                // visible.
                val root = Root().getNonMainView()
                if (STRIP_WHITESPACES_COMMANDS.contains(command)) {
                    IdlingResourcesManager.registerStrippedViewIdlingResource(root, target)
                } else {
                    IdlingResourcesManager.registerViewIdlingResource(root, target)
                }
            }
        }

        try{
            return r.run()
        }
        catch (t: Throwable) {
            executionFailed = true
            // For example, a failing verifyScreenshot whose throwable is a visual-testing
            // exception skips the capture. Any other failure is captured under the name "<current
            // test>.<command>".
            exceptionImageFile = if (shouldTakeScreenshot(command, t)) {
                val currentActivity = ActivityHelper.getCurrentActivity()
                val imageName = "${UITestingUtils.getCurrentTest()}.$command"

                val screenshot = Device.takeScreenshot(currentActivity, imageName)

                if (screenshot != null) {
                    screenshot
                } else {
                    Services.Log.error("Command screenshot not taken because UiDevice couldn't take it or current Activity is null")
                    null
                }
            } else {
                // If the screenshot was going to be taken by the Visual Testing, we will not take it here.
                Services.Log.info("Command screenshot not taken because exception comes from Visual Testing")
                null
            }

            // Rethrown unchanged, so the test still fails; the finally block then logs the result
            // with the screenshot file, if one was taken.
            throw t }
        finally {
           // The duration also covers the scroll and the idling-resource setup, because the start
           // timestamp is taken before them.
           val commandDuration = System.currentTimeMillis() - commandExecutionStartTimestamp
           TestLogger.endingCommand(command, commandDuration, executionFailed, exceptionImageFile)
        }
    }

    private fun shouldWaitForControl(target: String?, context: String?): Boolean {
        return !isSpecialContext(context) && !ViewHelper.isFullyVisible(target)
    }

    private fun shouldWaitForCommand(command: String?, parameters: Map<String, *>): Boolean {
        return isVisibilityCheckCommand(command, parameters) || isValueCheckCommand(command, parameters)
    }

    private fun shouldTakeScreenshot(command: String, t: Throwable) =
        command != VERIFY_SCREENSHOT || !isVisualTestingException(t)

    private fun isVisibilityCheckCommand(command: String?, parameters: Map<String, *>?): Boolean {
        // This parses as (listed command AND expected == false) OR isControlVisible, so
        // isControlVisible qualifies whatever "expected" holds. A String "false" does not count as
        // false.
        return VISIBILITY_CHECK_COMMANDS.contains(command) && parameters?.get("expected") == false || command == IS_CONTROL_VISIBLE
    }

    private fun isValueCheckCommand(command: String?, parameters: Map<String, *>?): Boolean {
        // The safe cast turns non-String values into null, so they never trigger the wait.
        val value: String? = parameters?.get("value") as? String
        return command == VERIFY_CONTROL_VALUE && !value.isNullOrEmpty()
    }

    /**
     * Compares case-insensitively against the ApplicationBar enum name.
     */
    private fun isSpecialContext(context: String?): Boolean {
        if (context.isNullOrEmpty()) {
            return false
        }
        return context.equals(UITestingContext.ApplicationBar.toString(), ignoreCase = true)
    }

    private fun scrollTo(target: String?, context: String?) {
        if (command == VERIFY_MSG || target.isNullOrEmpty() || isSpecialContext(context)) {
            return
        }

        // If currentActivity is null, wait for at most 2.5 seconds.
        var currentActivity: Activity? = null
        var retries = 0
        val maxRetries = 10//1 retry every 250ms, 10 retries = 2.5s

        while(currentActivity == null && retries < maxRetries){
            retries++
            Thread.sleep(250)
            currentActivity = ActivityHelper.getCurrentActivity()
        }

        // If no activity appeared during polling, or it has no root view, scrolling is skipped
        // silently.
        val root = ViewHelper.getRootView(currentActivity) ?: return

        //If the control is already visible, no need to scroll to it
        val control = ViewHelper.getControlFromRootView(root, target)

        if (control != null && ViewHelper.isFullyVisible(control))
            return
        // Reached when the control is not found in the current root or is only partly visible.
        Selectors.tryFindingInHierarchyAndScroll(target)
    }

    private fun tryDismissingBluetoothKeepsStoppingDialog() {
        val device = UiDevice.getInstance(InstrumentationRegistry.getInstrumentation())
        val dialogTitle = "Bluetooth keeps stopping"
        val dialog = SystemDialog(device, dialogTitle)
        val accept = "Close app"
        dialog.tapIfShown(accept)
    }

    fun withCommand(command: String): TestCommand {
        // Each with* method returns this so calls chain, e.g.
        // TestCommand().withCommand(TAP).withParameter("target", "Button1").logAndRun(...).
        this.command = command
        return this
    }

    fun withParameter(name: String, value: Any?): TestCommand {
        // A later value for the same name overwrites the earlier one; a null value is stored under
        // its key.
        parameters[name] = value
        return this
    }

    fun withParameters(parameters: Map<String, Any?>): TestCommand {
        // Clears first, so values set earlier with withParameter are lost; the entries are copied
        // into this map.
        this.parameters.clear()
        for ((key, value) in parameters) {
            this.parameters[key] = value
        }
        return this
    }
}
