package com.genexus.android.uitesting.logging

import androidx.test.espresso.IdlingPolicies
import com.genexus.android.core.utils.UITestingUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TestWatcherTest {

    @Test
    fun ruleNamesTheTestAndLogsItsStartAndEnd() {
        var current = ""
        val test = object : Statement() {
            override fun evaluate() {
                current = UITestingUtils.getCurrentTest()
            }
        }
        TestWatcher("http://127.0.0.1:8765").apply(test, Description.createTestDescription("LoginTest", "login")).evaluate()
        assertEquals("login", current)
        assertEquals("http://127.0.0.1:8765", UITestingUtils.visualTestingServer)
        assertEquals(30L, IdlingPolicies.getDynamicIdlingResourceErrorPolicy().idleTimeout)
        assertEquals(listOf("Starting test 'login'", "Ending test 'login'"),
            ShadowLog.getLogs().map { it.msg }.filter { it.endsWith("test 'login'") })
    }
}
