/*
 * Reads state from a named control in a running UI test. Each getter builds a one-off Espresso
 * ViewAction whose perform writes into a local variable captured by the closure.
 * ViewInteraction.perform runs the action on the main thread and returns only after it finishes,
 * so the variable holds the result when the getter returns. The interaction comes from
 * Selectors.onControl with the name matcher and the optional context, and Espresso searches the
 * hierarchy again on every perform.
 */
package com.genexus.android.uitesting.getters

import android.view.View
import androidx.test.espresso.NoMatchingViewException
import androidx.test.espresso.UiController
import androidx.test.espresso.ViewAction
import androidx.test.espresso.ViewInteraction
import androidx.test.espresso.matcher.ViewMatchers.isAssignableFrom
import androidx.test.espresso.matcher.ViewMatchers.withChild
import com.genexus.android.core.controls.DataBoundControl
import com.genexus.android.core.controls.GxButton
import com.genexus.android.core.controls.GxCheckBox
import com.genexus.android.core.controls.GxTextBlockTextView
import com.genexus.android.core.controls.IGxTextView
import com.genexus.android.uitesting.matchers.ControlMatchers
import com.genexus.android.uitesting.matchers.Selectors
import org.hamcrest.Matcher
import org.hamcrest.Matchers.allOf
import org.hamcrest.Matchers.anyOf

class Control(controlName: String, context: String?) {
    private val matcher: ViewInteraction =
        Selectors.onControl(ControlMatchers.withName(controlName), context)

    val isEnabled: Boolean
        get() {
            var enabled = false

            val viewAction = object : ViewAction {
                // Any View satisfies this anyOf, so the action runs on whatever view the name
                // matches.
                override fun getConstraints(): Matcher<View> =
                    anyOf(isAssignableFrom(DataBoundControl::class.java),
                            isAssignableFrom(View::class.java))

                override fun getDescription() = "get control enabled"
                override fun perform(uiController: UiController?, view: View) {
                    enabled = view.isEnabled()
                }
            }

            // A missing control is not caught here, so NoMatchingViewException reaches the test,
            // unlike in isVisible.
            matcher.perform(viewAction)

            return enabled
        }

    val isVisible: Boolean
        get() {
            var visible = false

            val viewAction = object : ViewAction {
                override fun getConstraints(): Matcher<View> =
                        anyOf(
                            isAssignableFrom(DataBoundControl::class.java),
                            isAssignableFrom(View::class.java)
                        )

                override fun getDescription() = "get control visible"
                override fun perform(uiController: UiController?, view: View) {
                    // Only the view's own flag counts, so a VISIBLE view inside a GONE parent
                    // still reads as true.
                    visible = (view.visibility == View.VISIBLE)
                }
            }

            try {
                matcher.perform(viewAction)
            } catch (e: NoMatchingViewException) {
                // A control that is not found is reported as not visible
            }

            return visible
        }

    fun getValue(): String {
        var value = ""

        val viewAction = object : ViewAction {
            override fun getConstraints(): Matcher<View> =
                    anyOf(
                            isAssignableFrom(DataBoundControl::class.java),
                            isAssignableFrom(GxTextBlockTextView::class.java),
                            isAssignableFrom(GxButton::class.java)
                    )

            override fun getDescription() = "get control value"
            override fun perform(uiController: UiController?, view: View) {
                // DataBoundControl is tested first, so a view that is also an IGxTextView yields
                // gxValue. A view that passes the constraint but matches neither branch throws.
                value = when (view) {
                    is DataBoundControl -> view.gxValue
                    is IGxTextView -> view.caption
                    else -> throw RuntimeException("Unknown value for view type: " + view.javaClass)
                }
            }
        }
        matcher.perform(viewAction)

        return value
    }

    fun getCheckboxValue(): Boolean {
        var checked = false

        val viewAction = object : ViewAction {
            override fun getConstraints(): Matcher<View> = allOf(
                    isAssignableFrom(DataBoundControl::class.java),
                    withChild(isAssignableFrom(GxCheckBox::class.java)))

            override fun getDescription() = "get checkbox control value"
            override fun perform(uiController: UiController?, view: View) {
                // The constraint ensures the view is a DataBoundControl with a direct GxCheckBox
                // child, so this cast holds. The cast of attribute below throws ClassCastException
                // if attribute is another type.
                val boundControl = view as DataBoundControl

                val gxCheckbox: GxCheckBox = boundControl.attribute as GxCheckBox
                checked = gxCheckbox.isChecked
            }
        }

        matcher.perform(viewAction)

        return checked
    }

    val position: IntArray
        get() {
            val position = IntArray(2)

            val viewAction = object : ViewAction {
                override fun getConstraints(): Matcher<View> =
                        isAssignableFrom(View::class.java)

                override fun getDescription() = "get control position"
                override fun perform(uiController: UiController?, view: View) {
                    // Fills position with the top-left corner in screen coordinates, and the next
                    // two lines move it to the center pixel.
                    view.getLocationOnScreen(position)

                    // (width - 1) / 2 picks the middle pixel index: width 101 adds 50, width 100
                    // adds 49 with integer division, and width 0 adds 0 since -1 / 2 truncates to
                    // 0.
                    position[0] += (view.width - 1) / 2
                    position[1] += (view.height - 1) / 2
                }
            }

            matcher.perform(viewAction)

            return position
        }
}
