package com.genexus.android.uitesting

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.test.espresso.NoMatchingViewException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

class AppBarActivity : AppCompatActivity() {
    val selected = mutableListOf<String>()

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add("Save").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.add("Delete").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        selected += item.title.toString()
        return true
    }
}

@RunWith(RobolectricTestRunner::class)
class AppBarTest {

    @Test
    fun tapReachesTheBarsActionAndTheOverflowsOne() {
        val activity = showScreen(AppBarActivity::class.java)
        UITestSDAPIOffline.tap("Save", "ApplicationBar")
        UITestSDAPIOffline.tap("Delete", "applicationbar")
        assertEquals(listOf("Save", "Delete"), activity.selected)
        assertThrows(NoMatchingViewException::class.java) { UITestSDAPIOffline.tap("Print", "ApplicationBar") }
    }
}
