// Stand-in for the core runtime: only what the UI-testing library calls.
package com.genexus.android.core.controls

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

/** A control bound to data: holds its edit view, [attribute], as its only child. */
class DataBoundControl(context: Context, val attribute: View) : LinearLayout(context) {
    init {
        addView(attribute)
    }

    /** The edit view's value as text. */
    val gxValue: String
        get() = when (val view = attribute) {
            is CompoundButton -> view.isChecked.toString()
            is TextView -> view.text.toString()
            is Spinner -> view.selectedItem?.toString() ?: ""
            else -> ""
        }
}
