/*
 * Exposes the test-facing commands as static methods that Java callers can use. Each method builds
 * a TestCommand through command(), which records the name, target and context. It then adds any
 * extra parameters and hands logAndRun a Runnable, or a ResultRunnable for commands that return a
 * value. The real work happens only inside that block. Controls are found through onControl or
 * editViewOf, both of which go through Selectors.onControl to apply the context. Values and states
 * are read through the Control and Grid getters. Text checks use stripped(), so differences in
 * whitespace never fail them. Getter commands unwrap logAndRun's result with !!.
 */
package com.genexus.android.uitesting

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.test.espresso.Espresso
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.Espresso.pressBackUnconditionally
import androidx.test.espresso.UiController
import androidx.test.espresso.ViewAction
import androidx.test.espresso.ViewInteraction
import androidx.test.espresso.action.CoordinatesProvider
import androidx.test.espresso.action.GeneralSwipeAction
import androidx.test.espresso.action.Press
import androidx.test.espresso.action.Swipe
import androidx.test.espresso.action.ViewActions
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers.isAssignableFrom
import androidx.test.espresso.matcher.ViewMatchers.isDescendantOfA
import androidx.test.espresso.matcher.ViewMatchers.isDisplayed
import androidx.test.espresso.matcher.ViewMatchers.isRoot
import androidx.test.espresso.matcher.ViewMatchers.withText
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.uiautomator.UiDevice
import com.genexus.android.core.base.utils.ResultRunnable
import com.genexus.android.uitesting.assertions.ViewAssertions
import com.genexus.android.uitesting.getters.Control
import com.genexus.android.uitesting.getters.Grid
import com.genexus.android.uitesting.getters.Root
import com.genexus.android.uitesting.matchers.ControlMatchers
import com.genexus.android.uitesting.matchers.MenuItemMatcher
import com.genexus.android.uitesting.matchers.Selectors
import com.genexus.android.uitesting.system.PermissionDialog
import com.genexus.android.uitesting.utils.Pickers
import com.genexus.android.uitesting.utils.ViewHelper
import org.hamcrest.CustomTypeSafeMatcher
import org.hamcrest.Matcher
import org.hamcrest.Matchers.allOf
import org.hamcrest.Matchers.anyOf
import org.hamcrest.Matchers.equalTo

/**
 * The commands that a test calls. Each one runs through TestCommand.logAndRun, so it is logged,
 * waited for and, when it fails, leaves a screenshot.
 */
object UITestSDAPIOffline {

    /**
     * Uses pressBackUnconditionally, so a back press that leaves the app does not throw the way
     * Espresso's pressBack does.
     */
    @JvmStatic
    fun back() = command(TestCommand.BACK).logAndRun(Runnable { pressBackUnconditionally() })

    /**
     * tap, longTap and doubleTap all go through perform and onControl. In the ApplicationBar
     * context they therefore match a menu item by its title rather than a control by its tag.
     */
    @JvmStatic
    fun tap(controlName: String, context: String?) =
        perform(TestCommand.TAP, controlName, context, ViewActions.click())

    @JvmStatic
    fun longTap(controlName: String, context: String?) =
        perform(TestCommand.LONG_TAP, controlName, context, ViewActions.longClick())

    @JvmStatic
    fun doubleTap(controlName: String, context: String?) =
        perform(TestCommand.DOUBLE_TAP, controlName, context, ViewActions.doubleClick())

    /**
     * replaceText sets the whole text at once, without key events, so earlier content is
     * overwritten rather than appended to. The EditText may be the named control itself or a view
     * inside it.
     */
    @JvmStatic
    fun fill(controlName: String, value: String, context: String?) =
        command(TestCommand.FILL, controlName, context).withParameter("value", value).logAndRun(Runnable {
            Selectors.onControl(editViewOf(controlName, EditText::class.java), context)
                .perform(ViewActions.replaceText(value))
        })

    /**
     * The logged value is not zero-padded: year 2024, month 3 and day 5 log as "2024-3-5".
     */
    @JvmStatic
    fun pickDate(controlName: String, year: Short, month: Byte, day: Byte, context: String?) =
        command(TestCommand.PICK_DATE, controlName, context).withParameter("value", "$year-$month-$day")
            .logAndRun(Pickers.getDatePickerRunnable(controlName, year, month, day, context))

    /**
     * The logged value is not padded either: hour 9 and minutes 5 log as "9:5".
     */
    @JvmStatic
    fun pickTime(controlName: String, hour: Byte, minutes: Byte, context: String?) =
        command(TestCommand.PICK_TIME, controlName, context).withParameter("value", "$hour:$minutes")
            .logAndRun(Pickers.getTimePickerRunnable(controlName, hour, minutes, context))

    /**
     * Runs the date step and then the time step inside one logged command. If the date step
     * throws, the time step never runs.
     */
    @JvmStatic
    fun pickDateTime(controlName: String, year: Short, month: Byte, day: Byte, hour: Byte, minutes: Byte, context: String?) =
        command(TestCommand.PICK_DATETIME, controlName, context).withParameter("value", "$year-$month-$day $hour:$minutes")
            .logAndRun(Runnable {
                Pickers.getDatePickerRunnable(controlName, year, month, day, context).run()
                Pickers.getTimePickerRunnable(controlName, hour, minutes, context).run()
            })

    /**
     * Selects the combo's item whose text is value.
     */
    @JvmStatic
    fun selectValue(controlName: String, value: String, context: String?) =
        command(TestCommand.SELECT_VALUE, controlName, context).withParameter("value", value).logAndRun(Runnable {
            // Finds the Spinner that is the named control or that sits inside it. It then sets the
            // selection directly instead of opening and clicking the dropdown.
            Selectors.onControl(editViewOf(controlName, Spinner::class.java), context).perform(object : ViewAction {
                override fun getConstraints(): Matcher<View> = isAssignableFrom(Spinner::class.java)
                override fun getDescription() = "select value '$value'"
                override fun perform(uiController: UiController, view: View) {
                    val spinner = view as Spinner
                    // Each item's toString() is compared exactly, with no whitespace stripping.
                    // The first match wins, so duplicate items resolve to the lowest position. An
                    // empty spinner always throws.
                    val position = (0 until spinner.count).firstOrNull { spinner.getItemAtPosition(it)?.toString() == value }
                        ?: throw AssertionError("Expected the value '$value' in '$controlName', but it has no such item")
                    spinner.setSelection(position)
                    // Lets the selection's listeners run on the main thread before the action
                    // returns.
                    uiController.loopMainThreadUntilIdle()
                }
            })
        })

    /**
     * Direction is left, right, up or down, in any case.
     */
    @JvmStatic
    fun swipe(controlName: String, direction: String, context: String?) =
        command(TestCommand.SWIPE, controlName, context).withParameter("direction", direction).logAndRun(Runnable {
            // lowercase() makes "LEFT" and "Left" the same as "left". An unknown direction throws
            // inside the logged block, so the command fails instead of doing nothing.
            val swipe = when (direction.lowercase()) {
                "left" -> ViewActions.swipeLeft()
                "right" -> ViewActions.swipeRight()
                "up" -> ViewActions.swipeUp()
                "down" -> ViewActions.swipeDown()
                else -> throw IllegalArgumentException("Swipe direction must be left, right, up or down: '$direction'")
            }
            onControl(controlName, context).perform(swipe)
        })

    /**
     * Drags from the centre of one control to the centre of the other.
     */
    @JvmStatic
    fun drag(controlName: String, toControlName: String, context: String?) =
        command(TestCommand.DRAG, controlName, context).withParameter("to", toControlName).logAndRun(Runnable {
            // Both positions are read before the gesture starts. at() ignores the view it is given
            // and always returns these fixed coordinates.
            val from = Control(controlName, context).position
            val to = Control(toControlName, context).position
            onControl(controlName, context).perform(GeneralSwipeAction(Swipe.SLOW, at(from), at(to), Press.FINGER))
        })

    /**
     * Always logged. waitImpl(ms, false) lets other code sleep without adding a command.
     */
    @JvmStatic
    fun wait(milliseconds: Int) = waitImpl(milliseconds, true)

    /**
     * Waits that long; only with log it is run as the wait command.
     */
    @JvmStatic
    fun waitImpl(milliseconds: Int, log: Boolean) {
        if (log) {
            // Thread.sleep blocks the calling thread, not the app's main thread. A negative value
            // makes Thread.sleep throw IllegalArgumentException.
            command(TestCommand.WAIT).withParameter("value", milliseconds).logAndRun(Runnable { Thread.sleep(milliseconds.toLong()) })
        } else {
            Thread.sleep(milliseconds.toLong())
        }
    }

    @JvmStatic
    fun verifyText(text: String, expected: Boolean, context: String?) =
        command(TestCommand.VERIFY_TEXT, text, context).withParameter("expected", expected).logAndRun(Runnable {
            // Matches views whose text equals text once whitespace is ignored, within the given
            // context.
            val interaction = Selectors.onControl(withText(stripped(text)), context)
            if (expected) {
                // A custom check, so a missing view gives a readable message. When nothing
                // matches, Espresso calls the assertion with a null view, and the accompanying
                // NoMatchingViewException is ignored here.
                interaction.check { view, _ ->
                    if (view == null) throw AssertionError("Expected the text '$text' to show, but no view has it")
                    matches(isDisplayed()).check(view, null)
                }
            } else {
                // In the negative case the module's own isNotDisplayed assertion decides. It
                // receives whatever Espresso matched, or null.
                interaction.check(ViewAssertions.isNotDisplayed())
            }
        })

    @JvmStatic
    fun verifyMsg(text: String, expected: Boolean) =
        command(TestCommand.VERIFY_MSG, text, null).withParameter("expected", expected).logAndRun(Runnable {
            // A dialog counts only when its message matches text with whitespace ignored. A dialog
            // with different text leaves message null.
            val message = messageView()?.takeIf { stripped(text).matches(it.text.toString()) }
            if (expected) {
                if (message == null) {
                    // The failure reports the dialog text actually showing, or "none".
                    // messageText() calls messageView() again, so it waits for idle a second time.
                    throw AssertionError("Expected the message '$text', but found " + (messageText()?.let { "'$it'" } ?: "none"))
                }
            } else {
                // message is passed with no exception. It is null when no matching dialog shows.
                ViewAssertions.isNotDisplayed().check(message, null)
            }
        })

    /**
     * Any shown dialog message counts, whatever its text.
     */
    @JvmStatic
    fun isShowingMessage(): Boolean =
        command(TestCommand.IS_SHOWING_MESSAGE).logAndRun(ResultRunnable { messageText() != null })!!

    @JvmStatic
    fun getMessageText(): String =
        command(TestCommand.GET_MESSAGE_TEXT).logAndRun(ResultRunnable {
            messageText() ?: throw AssertionError("Expected a message, but none shows")
        })!!

    @JvmStatic
    fun verifyControlValue(controlName: String, value: String, context: String?) =
        command(TestCommand.VERIFY_CONTROL_VALUE, controlName, context).withParameter("value", value).logAndRun(Runnable {
            // stripped() compares whole strings with whitespace removed. "1 000" therefore matches
            // "1000" but not "1000.00".
            val found = Control(controlName, context).getValue()
            if (!stripped(value).matches(found)) {
                throw AssertionError("Expected the value '$value' in '$controlName', but found '$found'")
            }
        })

    @JvmStatic
    fun getControlValue(controlName: String, context: String?): String =
        command(TestCommand.GET_CONTROL_VALUE, controlName, context)
            .logAndRun(ResultRunnable { Control(controlName, context).getValue() })!!

    /**
     * verify compares the expected flag with isEnabled, so expected false passes only on a
     * disabled control.
     */
    @JvmStatic
    fun verifyControlEnabled(controlName: String, expected: Boolean, context: String?) =
        command(TestCommand.VERIFY_CONTROL_ENABLED, controlName, context).withParameter("expected", expected).logAndRun(Runnable {
            verify("'$controlName' enabled", expected, Control(controlName, context).isEnabled)
        })

    @JvmStatic
    fun isControlEnabled(controlName: String, context: String?): Boolean =
        command(TestCommand.IS_CONTROL_ENABLED, controlName, context)
            .logAndRun(ResultRunnable { Control(controlName, context).isEnabled })!!

    @JvmStatic
    fun verifyControlVisible(controlName: String, expected: Boolean, context: String?) =
        command(TestCommand.VERIFY_CONTROL_VISIBLE, controlName, context).withParameter("expected", expected).logAndRun(Runnable {
            // The branches use different checks. The positive case reads Control.isVisible, while
            // the negative case runs the module's isNotPresent assertion on the control matched by
            // onControl.
            if (expected) {
                verify("'$controlName' visible", true, Control(controlName, context).isVisible)
            } else {
                onControl(controlName, context).check(ViewAssertions.isNotPresent())
            }
        })

    @JvmStatic
    fun isControlVisible(controlName: String, context: String?): Boolean =
        command(TestCommand.IS_CONTROL_VISIBLE, controlName, context)
            .logAndRun(ResultRunnable { Control(controlName, context).isVisible })!!

    @JvmStatic
    fun verifyCheckbox(controlName: String, expected: Boolean, context: String?) =
        command(TestCommand.VERIFY_CHECKBOX, controlName, context).withParameter("expected", expected).logAndRun(Runnable {
            verify("'$controlName' checked", expected, Control(controlName, context).getCheckboxValue())
        })

    @JvmStatic
    fun getCheckboxValue(controlName: String, context: String?): Boolean =
        command(TestCommand.GET_CHECKBOX_VALUE, controlName, context)
            .logAndRun(ResultRunnable { Control(controlName, context).getCheckboxValue() })!!

    @JvmStatic
    fun verifyGridRowsCount(gridName: String, expected: Int, context: String?) =
        command(TestCommand.VERIFY_GRID_ROWS_COUNT, gridName, context).withParameter("expected", expected).logAndRun(Runnable {
            // verify compares the counts by value, e.g. expected 0 passes only when rowsCount is
            // 0.
            verify("the rows of '$gridName'", expected, Grid(gridName, context).rowsCount)
        })

    @JvmStatic
    fun getGridRowsCount(gridName: String, context: String?): Int =
        command(TestCommand.GET_GRID_ROWS_COUNT, gridName, context)
            .logAndRun(ResultRunnable { Grid(gridName, context).rowsCount })!!

    /**
     * Compares the whole screen with the reference that the visual testing server keeps.
     */
    @JvmStatic
    fun verifyScreenshot(reference: String) =
        command(TestCommand.VERIFY_SCREENSHOT).withParameter("reference", reference).logAndRun(Runnable {
            onView(isRoot()).check(ViewAssertions.verifySnapshot(reference))
        })

    @JvmStatic
    fun tapSystemAlertIfShown(alertType: String?, button: Short) =
        command(TestCommand.TAP_SYSTEM_ALERT_IF_SHOWN).withParameter("alertType", alertType).withParameter("button", button)
            .logAndRun(Runnable {
                // UiDevice.getInstance returns the same device object for one instrumentation.
                // alertType may be null and is handed to PermissionDialog unchanged.
                PermissionDialog(UiDevice.getInstance(InstrumentationRegistry.getInstrumentation()), alertType).tapIfShown(button)
            })

    @JvmStatic
    fun verifyCondition(condition: Boolean, message: String) =
        command(TestCommand.VERIFY_CONDITION).withParameter("message", message).logAndRun(Runnable {
            // condition was already evaluated by the caller before the command started, so this
            // only reports it. message is both the logged parameter and the error text.
            if (!condition) throw AssertionError(message)
        })

    /**
     * target and context are always passed to withParameter, even when null, so every command
     * carries both keys.
     */
    private fun command(name: String, target: String? = null, context: String? = null) =
        TestCommand().withCommand(name).withParameter("target", target).withParameter("context", context)

    /**
     * Shared by the tap commands. It locates the control through onControl and applies one stock
     * Espresso action to it.
     */
    private fun perform(name: String, controlName: String, context: String?, action: ViewAction) =
        command(name, controlName, context).logAndRun(Runnable { onControl(controlName, context).perform(action) })

    /**
     * In the app bar an action is matched by its title or description, elsewhere a control by name.
     */
    private fun onControl(controlName: String, context: String?): ViewInteraction {
        // Compared without regard to case, the same way Selectors.onControl does. Both therefore
        // agree on when the app bar is searched.
        val isAppBar = context.equals(UITestingContext.ApplicationBar.toString(), ignoreCase = true)
        // equalTo requires the whole title to match, so a partial title finds nothing.
        val matcher = if (isAppBar) MenuItemMatcher(equalTo(controlName)) else ControlMatchers.withName(controlName)
        return Selectors.onControl(matcher, context)
    }

    /**
     * The edit view of that type: the named control itself, or the one it holds.
     */
    private fun editViewOf(controlName: String, type: Class<out View>): Matcher<View> {
        val name = ControlMatchers.withName(controlName)
        // anyOf lets the EditText or Spinner be the named control or any view inside it. A
        // container holding two views of that type makes Espresso fail with an ambiguous match.
        return allOf(isAssignableFrom(type), anyOf(name, isDescendantOfA(name)))
    }

    /**
     * The message is the text of the dialog that shows above the screen, once the command's waits
     * are over.
     */
    private fun messageView(): TextView? {
        // Waits until Espresso and its registered idling resources are idle, so a dialog that a
        // running action opens has time to appear.
        Espresso.onIdle()
        // Only a window above the activity counts, and only its shown android.R.id.message
        // TextView. A dialog without that view gives null.
        return Root().getNonMainView()?.findViewById<TextView>(android.R.id.message)?.takeIf { it.isShown }
    }

    private fun messageText(): String? = messageView()?.text?.toString()

    /**
     * Uses != so Int and Boolean compare by value. For example, expected true and found false
     * produce "Expected 'Save' enabled to be true, but found false".
     */
    private fun <T> verify(what: String, expected: T, found: T) {
        if (expected != found) throw AssertionError("Expected $what to be $expected, but found $found")
    }

    /**
     * position[0] is x and position[1] is y. A shorter array throws only when the swipe runs.
     */
    private fun at(position: IntArray) = CoordinatesProvider { floatArrayOf(position[0].toFloat(), position[1].toFloat()) }

    /**
     * Matches a text equal to this one when whitespace is left out of both.
     */
    private fun stripped(text: String): Matcher<String> = object : CustomTypeSafeMatcher<String>("'$text' without whitespace") {
        // Both sides are stripped on every match, so "Total: 10" matches "Total:10".
        override fun matchesSafely(item: String) = ViewHelper.strip(item) == ViewHelper.strip(text)
    }
}
