/*
 * Builds the matcher used wherever a control is found by name. The view's tag must equal the name
 * exactly, including case and whitespace.
 */
package com.genexus.android.uitesting.matchers

import android.view.View
import androidx.test.espresso.matcher.ViewMatchers.withTagValue
import org.hamcrest.Matcher
import org.hamcrest.Matchers.equalTo

object ControlMatchers {
    /**
     * A control carries its name as its View tag.
     */
    fun withName(name: String): Matcher<View> = withTagValue(equalTo<Any>(name))
}
