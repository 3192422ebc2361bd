// Stand-in for the core runtime: only what the UI-testing library calls.
package com.genexus.android.core.controls

interface IGxTextView {
    val caption: String
}
