/*
 * Overrides the two lookups ViewVisibleIdlingResource uses so they call ViewHelper with strip on.
 * For example, the target "Total Amount" finds a view whose text is "TotalAmount".
 */
package com.genexus.android.uitesting.idlingresources

import android.view.View
import com.genexus.android.uitesting.utils.ViewHelper

/**
 * A ViewVisibleIdlingResource that compares texts and control names with whitespace removed.
 */
class StrippedViewVisibleIdlingResource(root: View?, target: String?) : ViewVisibleIdlingResource(root, target) {

    override fun getViewByText(rootView: View, text: String): View? =
        ViewHelper.getViewByText(rootView, text, strip = true)

    override fun getViewByControlName(rootView: View, controlName: String): View? =
        ViewHelper.getViewByControlName(rootView, controlName, strip = true)
}
