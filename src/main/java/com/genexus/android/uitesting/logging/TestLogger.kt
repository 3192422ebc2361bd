/*
 * Formats test and command lifecycle messages as info lines. Callers pair the starting and ending
 * calls; nothing here tracks or checks that pairing.
 */
package com.genexus.android.uitesting.logging

import com.genexus.android.core.base.services.Services
import java.io.File

/**
 * Writes one line per test and command start and end through the core's log.
 */
object TestLogger {

    fun startingTest(name: String) {
        Services.Log.info("Starting test '$name'")
    }

    fun endingTest(name: String) {
        Services.Log.info("Ending test '$name'")
    }

    fun startingCommand(command: String, parameters: Map<String, Any?>) {
        // The map is printed through its toString, e.g. {target=Save, context=null}.
        Services.Log.info("Starting command '$command' with parameters $parameters")
    }

    fun endingCommand(command: String, durationMs: Long, failed: Boolean, imageFile: File?) {
        val result = if (failed) "failed" else "passed"
        // The screenshot part appears only when a file is given, e.g. "Ending command 'tap' in 120
        // ms: failed, screenshot: <path>".
        val screenshot = if (imageFile != null) ", screenshot: " + imageFile.absolutePath else ""
        Services.Log.info("Ending command '$command' in $durationMs ms: $result$screenshot")
    }
}
