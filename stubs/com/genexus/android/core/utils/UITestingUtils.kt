// Stand-in for the core runtime: only what the UI-testing library calls.
package com.genexus.android.core.utils

import com.genexus.android.core.application.QueryViewerLoadingListener

object UITestingUtils {
    @JvmStatic var runningUnderTest: Boolean = false
    @JvmStatic var visualTestingServer: String = ""

    /** Told by the UI-testing library; a query viewer of the core calls it as it loads. */
    @JvmStatic var queryViewerLoadingListener: QueryViewerLoadingListener? = null

    private var currentTest = ""

    @JvmStatic
    fun setCurrentTest(className: String, testName: String) {
        currentTest = testName
    }

    /** The method name of the test now running. */
    @JvmStatic
    fun getCurrentTest(): String = currentTest
}
