// Stand-in for the core runtime: only what the UI-testing library calls.
package com.genexus.android.core.controls

import android.content.Context
import android.widget.CheckBox

class GxCheckBox(context: Context) : CheckBox(context)
