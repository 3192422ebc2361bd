/*
 * A JUnit rule that prepares the device and shared test state once, when it is constructed, and
 * then marks the start and end of each test. The constructor wakes the device, sets the Espresso
 * idling timeouts, stores the running-under-test flag and the visual testing server in
 * UITestingUtils, and installs a custom failure handler. starting() registers the current class
 * and method before logging. finished() logs the end and releases the query viewer idling manager.
 */
package com.genexus.android.uitesting.logging

import android.os.Debug
import androidx.test.espresso.Espresso
import androidx.test.espresso.IdlingPolicies
import androidx.test.espresso.base.CustomFailureHandler
import com.genexus.android.core.base.services.Services
import com.genexus.android.core.utils.UITestingUtils
import com.genexus.android.uitesting.idlingresources.QueryViewerIdlingManager
import com.genexus.android.uitesting.utils.Device
import java.util.concurrent.TimeUnit
import org.junit.runner.Description

class TestWatcher(visualTestingServer: String) : org.junit.rules.TestWatcher() {
    init {
        Device.tryWakeup()

        // Idling resources don't time out while a debugger is attached, so steps can be run one by one.
        IdlingPolicies.setMasterPolicyTimeoutWhenDebuggerAttached(!Debug.isDebuggerConnected())
        // A resource that stays busy for more than 30 seconds makes Espresso give up waiting.
        IdlingPolicies.setIdlingResourceTimeout(RESOURCES_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        UITestingUtils.runningUnderTest = true
        UITestingUtils.visualTestingServer = visualTestingServer
        UITestingUtils.queryViewerLoadingListener = QueryViewerIdlingManager

        val customFailureHandler = CustomFailureHandler(Services.Application.appContext, false)
        Espresso.setFailureHandler(customFailureHandler)
    }

    override fun starting(description: Description) {
        val classname = description.className
        val testname = description.methodName
        UITestingUtils.setCurrentTest(classname, testname)
        TestLogger.startingTest(description.methodName)
    }

    override fun finished(description: Description) {
        TestLogger.endingTest(description.methodName)
        // JUnit calls finished after every test, whether it passed or failed, so this release runs
        // each time.
        QueryViewerIdlingManager.release()
    }

    companion object {
        const val RESOURCES_TIMEOUT_SECONDS = 30L
    }
}
