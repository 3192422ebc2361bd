// Stand-in for the core runtime: only what the UI-testing library calls.
package com.genexus.android.core.base.services

import android.content.Context
import androidx.test.platform.app.InstrumentationRegistry
import com.genexus.android.core.base.metadata.GenexusApplication
import android.util.Log as AndroidLog

object Services {
    object Log {
        private const val TAG = "GXUITesting"

        @JvmStatic fun debug(message: String) { AndroidLog.d(TAG, message) }
        @JvmStatic fun info(message: String) { AndroidLog.i(TAG, message) }
        @JvmStatic fun warning(message: String) { AndroidLog.w(TAG, message) }
        @JvmStatic fun error(message: String) { AndroidLog.e(TAG, message) }
        @JvmStatic fun error(t: Throwable) { AndroidLog.e(TAG, t.message ?: t.javaClass.name, t) }
        @JvmStatic fun error(tag: String, message: String, t: Throwable) { AndroidLog.e(tag, message, t) }
    }

    object Application {
        /** Read on each call: a test may run in a new application. */
        @JvmStatic val appContext: Context
            get() = InstrumentationRegistry.getInstrumentation().targetContext.applicationContext

        /** The app under test, named by its label. */
        @JvmStatic fun get(): GenexusApplication =
            appContext.let { GenexusApplication(it.applicationInfo.loadLabel(it.packageManager).toString()) }
    }
}
