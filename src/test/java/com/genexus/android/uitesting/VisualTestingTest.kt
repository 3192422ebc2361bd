package com.genexus.android.uitesting

import android.widget.TextView
import com.genexus.android.core.controls.GxButton
import com.genexus.android.core.utils.UITestingUtils
import com.genexus.android.uitesting.logging.TestWatcher
import com.genexus.android.uitesting.visual.ImageNotFoundException
import com.genexus.android.uitesting.visual.VisualTestingServiceException
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import visualtesting.VisualTestingServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VisualTestingTest {
    private val folder = TemporaryFolder().apply { create() }
    private val server = VisualTestingServer(0, folder.root).apply { start() }

    @get:Rule val watcher = TestWatcher(server.url)

    @After
    fun tearDown() {
        server.stop()
        folder.delete()
    }

    @Test
    fun firstRunUploadsTheReferenceAndALaterOnePasses() {
        val activity = showScreen({ TextView(it).apply { text = "Welcome" }.named("Title") },
            { GxButton(it).apply { text = "OK" }.named("Ok") })
        val first = runCatching { UITestSDAPIOffline.verifyScreenshot("Home") }.exceptionOrNull()
        assertTrue("$first", first is ImageNotFoundException)
        assertTrue(File(folder.root, "UITestingSample/Home.png").length() > 0)

        UITestSDAPIOffline.verifyScreenshot("Home")
        val visual = File(activity.getExternalFilesDir(null), "visualTesting")
        assertTrue(File(visual, "Home.png").exists() && File(visual, "Home.reference.png").exists())
    }

    @Test
    fun unreachableServerFailsWithoutACommandScreenshot() {
        val activity = showScreen({ GxButton(it).apply { text = "OK" }.named("Ok") })
        server.stop()
        val thrown = runCatching { UITestSDAPIOffline.verifyScreenshot("Home") }.exceptionOrNull()
        assertTrue("$thrown", thrown is VisualTestingServiceException)
        val screenshot = "testExceptions/unreachableServerFailsWithoutACommandScreenshot.verifyScreenshot.png"
        assertFalse(File(activity.getExternalFilesDir(null), screenshot).exists())
    }
}
