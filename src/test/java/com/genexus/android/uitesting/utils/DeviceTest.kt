package com.genexus.android.uitesting.utils

import android.graphics.BitmapFactory
import android.widget.TextView
import com.genexus.android.uitesting.showScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeviceTest {

    @Test
    fun savesTheScreenAsAPng() {
        val activity = showScreen({ TextView(it).apply { text = "Home" } })
        val file = Device.takeScreenshot(activity, "Home")!!
        assertEquals(File(activity.getExternalFilesDir(null), "testExceptions/Home.png"), file)
        val content = activity.findViewById<android.view.View>(android.R.id.content)
        val image = BitmapFactory.decodeFile(file.path)
        assertEquals(listOf(content.width, content.height), listOf(image.width, image.height))
    }
}
