package com.genexus.android.uitesting.example

import android.widget.EditText
import com.genexus.android.core.controls.DataBoundControl
import com.genexus.android.core.controls.GxButton
import com.genexus.android.core.controls.GxTextBlockTextView
import com.genexus.android.uitesting.UITestSDAPIOffline
import com.genexus.android.uitesting.logging.TestWatcher
import com.genexus.android.uitesting.named
import com.genexus.android.uitesting.showScreen
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's example: a login screen made of the core runtime's controls, driven by commands.
 */
@RunWith(RobolectricTestRunner::class)
class LoginExampleTest {
    @get:Rule val watcher = TestWatcher("http://127.0.0.1:8765")

    @Test
    fun login() {
        lateinit var user: DataBoundControl
        lateinit var greeting: GxTextBlockTextView
        showScreen(
            { DataBoundControl(it, EditText(it)).named("UserName").also { user = it } },
            { GxButton(it).apply { text = "Login"; setOnClickListener { greeting.text = "Welcome, ${user.gxValue}" } }.named("Login") },
            { GxTextBlockTextView(it).named("Greeting").also { greeting = it } })

        UITestSDAPIOffline.fill("UserName", "Ann", null)
        UITestSDAPIOffline.tap("Login", null)
        UITestSDAPIOffline.verifyText("Welcome, Ann", true, null)
        UITestSDAPIOffline.verifyControlValue("Greeting", "Welcome, Ann", null)
    }
}
