// Stand-in for the core runtime: only what the UI-testing library calls.
package com.genexus.android.core.controls

import android.content.Context
import android.widget.TextView

class GxTextBlockTextView(context: Context) : TextView(context), IGxTextView {
    override val caption: String get() = text.toString()
}
