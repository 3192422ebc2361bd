package com.genexus.android.uitesting

import android.widget.ProgressBar
import androidx.test.espresso.IdlingRegistry
import com.genexus.android.core.base.utils.ResultRunnable
import com.genexus.android.core.controls.GxButton
import com.genexus.android.core.utils.UITestingUtils
import com.genexus.android.uitesting.idlingresources.LoadingIndicatorIdlingResource
import com.genexus.android.uitesting.idlingresources.StrippedViewVisibleIdlingResource
import com.genexus.android.uitesting.idlingresources.ViewVisibleIdlingResource
import com.genexus.android.uitesting.idlingresources.WaitingIdlingResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TestCommandTest {

    @Test
    fun passingCommandLogsItsStartAndEnd() {
        val result = TestCommand().withCommand(TestCommand.GET_CONTROL_VALUE).withParameter("target", "Total")
            .logAndRun(ResultRunnable { "42" })
        assertEquals("42", result)
        val logs = ShadowLog.getLogs().map { it.msg }
        assertTrue(logs.contains("Starting command 'getControlValue' with parameters {target=Total}"))
        assertTrue(logs.any { it.matches(Regex("Ending command 'getControlValue' in \\d+ ms: passed")) })
    }

    @Test
    fun failingCommandRethrowsAndLeavesAScreenshot() {
        val activity = showScreen()
        UITestingUtils.setCurrentTest("TestCommandTest", "Login")
        val failure = IllegalStateException("broken")
        val thrown = runCatching { TestCommand().withCommand(TestCommand.TAP).logAndRun(Runnable { throw failure }) }
        assertSame(failure, thrown.exceptionOrNull())
        val screenshot = File(activity.getExternalFilesDir(null), "testExceptions/Login.tap.png")
        assertTrue(screenshot.exists())
        assertTrue(ShadowLog.getLogs().any { it.msg.endsWith("failed, screenshot: " + screenshot.absolutePath) })
    }

    @Test
    fun waitsForWhatTheCommandNeeds() {
        showScreen({ GxButton(it).apply { text = "Save" }.named("Save") }, { ProgressBar(it).apply { isIndeterminate = true } })
        fun waitsOf(command: String, vararg parameters: Pair<String, Any?>) = TestCommand().withCommand(command)
            .withParameters(parameters.toMap()).logAndRun(ResultRunnable { IdlingRegistry.getInstance().resources.map { it.javaClass }.toSet() })!!
            .also { IdlingRegistry.getInstance().unregister(*IdlingRegistry.getInstance().resources.toTypedArray()) }
        val loading = LoadingIndicatorIdlingResource::class.java
        assertEquals(setOf(loading), waitsOf(TestCommand.TAP, "target" to "Save"))
        assertEquals(setOf(loading, WaitingIdlingResource::class.java),
            waitsOf(TestCommand.VERIFY_TEXT, "target" to "Save", "expected" to false))
        assertEquals(setOf(loading, WaitingIdlingResource::class.java),
            waitsOf(TestCommand.VERIFY_CONTROL_VALUE, "target" to "Save", "value" to "Save"))
        assertEquals(setOf(loading, ViewVisibleIdlingResource::class.java), waitsOf(TestCommand.TAP, "target" to "Later"))
        assertEquals(setOf(loading, StrippedViewVisibleIdlingResource::class.java),
            waitsOf(TestCommand.VERIFY_MSG, "target" to "Later", "expected" to true))
        assertEquals(setOf(loading), waitsOf(TestCommand.TAP, "target" to "Later", "context" to "applicationBar"))
    }
}
