// Stand-in for the core runtime: only what the UI-testing library calls.
package com.genexus.android.core.fragments

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

/** A grid of rows: [data] holds them, one TextView shows each. */
class GridContainer(context: Context) : LinearLayout(context) {
    val data: MutableList<Any> = mutableListOf()

    init {
        orientation = VERTICAL
    }

    fun setData(rows: List<Any>) {
        data.clear()
        data.addAll(rows)
        removeAllViews()
        for (row in rows) addView(TextView(context).apply { text = row.toString() })
    }
}
