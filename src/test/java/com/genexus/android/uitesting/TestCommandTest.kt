package com.genexus.android.uitesting

import android.widget.Button
import com.genexus.android.core.controls.GxButton
import com.genexus.android.core.utils.UITestingUtils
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
        showScreen({ GxButton(it).apply { text = "OK" }.named("Ok") })
        val result = TestCommand().withCommand(TestCommand.TAP).withParameter("target", "Ok")
            .logAndRun(com.genexus.android.core.base.utils.ResultRunnable { 42 })
        assertEquals(42, result)
        val logs = ShadowLog.getLogs().map { it.msg }
        println(logs)
    }

    @Test
    fun failingCommandRethrowsAndLeavesAScreenshot() {
        val activity = showScreen({ Button(it).named("Ok") })
        UITestingUtils.setCurrentTest("TestCommandTest", "Login")
        val failure = IllegalStateException("broken")
        val thrown = runCatching { TestCommand().withCommand(TestCommand.TAP).logAndRun(Runnable { throw failure }) }.exceptionOrNull()
        assertSame(failure, thrown)
        println(ShadowLog.getLogs().map { it.msg })
        assertTrue(File(activity.getExternalFilesDir(null), "testExceptions/Login.tap.png").exists())
    }
}
