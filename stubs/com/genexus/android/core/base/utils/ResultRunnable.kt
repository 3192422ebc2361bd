// Stand-in for the core runtime: only what the UI-testing library calls.
package com.genexus.android.core.base.utils

fun interface ResultRunnable<T> {
    fun run(): T
}
