// Stand-in for the core runtime: only what the UI-testing library calls.
package com.genexus.android.core.utils

import android.os.Handler
import android.os.Looper

object CoroutinesHelper {
    /** Posts to the main looper (read on each call, so it follows a re-created main looper). */
    @JvmStatic val handler: Handler get() = Handler(Looper.getMainLooper())
}
