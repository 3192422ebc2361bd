/*
 * Searches view trees depth first with a predicate and moves every hierarchy read to the main
 * thread through onMain. Text lookups are tried before tag lookups, and both can compare with
 * whitespace removed.
 */
package com.genexus.android.uitesting.utils

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.genexus.android.core.activities.ActivityHelper

/**
 * Finds views by text or control name (the control's View tag). Callable from the test thread: the
 * hierarchy is read on the main thread.
 */
object ViewHelper {

    /**
     * Shown, and no part of it clipped by its parents or the window.
     */
    fun isFullyVisible(view: View): Boolean = onMain {
        val rect = Rect()
        // A view that shows nothing makes getGlobalVisibleRect return false. A clipped view fails
        // too: a 100 px tall view half scrolled out gives a 50 px rect.
        view.isShown && view.getGlobalVisibleRect(rect) &&
                rect.width() >= view.width && rect.height() >= view.height
    }

    /**
     * False for a null or empty target, or when no view on the current screen has it as text or name.
     */
    fun isFullyVisible(target: String?): Boolean {
        if (target.isNullOrEmpty()) {
            return false
        }
        // onMain runs inline when already on the main thread, so the nested onMain calls inside
        // this block don't deadlock.
        return onMain {
            val root = getRootView(ActivityHelper.getCurrentActivity())
            val view = root?.let { getControlFromRootView(it, target) }
            view != null && isFullyVisible(view)
        }
    }

    /**
     * Searches from the content frame, so the app bar and other windows are outside this root.
     */
    fun getRootView(activity: Activity?): View? =
        activity?.let { onMain { it.findViewById<View>(android.R.id.content) } }

    /**
     * Matches by text first, then by control name. With strip, whitespace is ignored in both.
     */
    fun getControlFromRootView(root: View, target: String, strip: Boolean = false): View? =
        getViewByText(root, target, strip) ?: getViewByControlName(root, target, strip)

    /**
     * The first TextView, depth first, whose text equals text.
     */
    fun getViewByText(root: View, text: String, strip: Boolean = false): View? =
        findView(root) { it is TextView && same(it.text?.toString(), text, strip) }

    /**
     * The first view, depth first, whose tag equals name.
     */
    fun getViewByControlName(root: View, name: String, strip: Boolean = false): View? =
        findView(root) { same(it.tag as? String, name, strip) }

    internal fun findView(root: View, predicate: (View) -> Boolean): View? =
        onMain { findIn(root, predicate) }

    /**
     * Runs block on the main thread, at once when already there, and returns its result or rethrows
     * its exception on the calling thread.
     */
    internal fun <T> onMain(block: () -> T): T {
        // On the main thread the block runs inline, because Instrumentation.runOnMainSync throws
        // when called from the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return block()
        }
        var result: Result<T>? = null
        // runOnMainSync blocks until the block has run. runCatching keeps an exception from
        // escaping on the main thread so it can be rethrown here.
        InstrumentationRegistry.getInstrumentation().runOnMainSync { result = runCatching(block) }
        return result!!.getOrThrow()
    }

    private fun findIn(view: View, predicate: (View) -> Boolean): View? {
        // Pre-order search: a matching parent wins over its children, and the first match ends the
        // search.
        if (predicate(view)) {
            return view
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findIn(view.getChildAt(i), predicate)?.let { return it }
            }
        }
        return null
    }

    private fun same(value: String?, expected: String, strip: Boolean): Boolean =
        if (strip) value != null && strip(value) == strip(expected) else value == expected

    /**
     * Char.isWhitespace drops spaces, tabs, newlines and other Unicode whitespace.
     */
    internal fun strip(value: String) = value.filterNot { it.isWhitespace() }
}
