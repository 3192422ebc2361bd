/*
 * Reads the row count of a named grid in a UI test by running an Espresso ViewAction on the
 * GridContainer found through Selectors.onControl. The action copies the size into a captured
 * variable, which perform fills before it returns.
 */
package com.genexus.android.uitesting.getters

import android.view.View
import androidx.test.espresso.UiController
import androidx.test.espresso.ViewAction
import androidx.test.espresso.ViewInteraction
import androidx.test.espresso.matcher.ViewMatchers.isAssignableFrom
import com.genexus.android.core.fragments.GridContainer
import com.genexus.android.uitesting.matchers.ControlMatchers
import com.genexus.android.uitesting.matchers.Selectors
import org.hamcrest.Matcher

class Grid(gridName: String, context: String?) {
    private val matcher: ViewInteraction =
        Selectors.onControl(ControlMatchers.withName(gridName), context)

    val rowsCount: Int
        get() {
            var rowsCount = 0

            val viewAction = object : ViewAction {
                override fun getConstraints(): Matcher<View> =
                        isAssignableFrom(GridContainer::class.java)

                override fun getDescription() = "get grid rows count"
                override fun perform(uiController: UiController?, view: View) {
                    // The constraint admits only GridContainer views, so this cast holds. Espresso
                    // fails the action before perform runs if the view is another type.
                    val grid = view as GridContainer
                    rowsCount = grid.data.size
                }
            }
            matcher.perform(viewAction)

            return rowsCount
        }
}
