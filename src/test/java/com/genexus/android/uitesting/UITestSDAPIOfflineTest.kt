package com.genexus.android.uitesting

import android.app.AlertDialog
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.test.espresso.NoMatchingViewException
import com.genexus.android.core.controls.DataBoundControl
import com.genexus.android.core.controls.GxButton
import com.genexus.android.core.controls.GxCheckBox
import com.genexus.android.core.fragments.GridContainer
import com.genexus.android.uitesting.UITestSDAPIOffline as api
import com.genexus.android.uitesting.getters.Control
import com.genexus.android.uitesting.logging.TestWatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UITestSDAPIOfflineTest {
    @get:Rule val watcher = TestWatcher("")

    @Test
    fun backFinishesTheScreen() {
        val activity = showScreen()
        api.back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tapsReachTheControlInsideItsContext() {
        val taps = mutableListOf<String>()
        fun button(context: Context, kind: String) = GxButton(context).named("Ok").apply {
            setOnClickListener { taps += kind }
            setOnLongClickListener { taps += "long $kind"; true }
        }
        showScreen({ button(it, "outside") }, { LinearLayout(it).named("Form").apply { addView(button(it, "inside")) } })
        api.tap("Ok", "Form")
        api.longTap("Ok", "Form")
        api.doubleTap("Ok", "Form")
        assertEquals(listOf("inside", "long inside", "inside", "inside"), taps)
    }

    @Test
    fun fillsPicksAndSelectsValues() {
        showScreen(
            { DataBoundControl(it, EditText(it)).named("Name") },
            { DataBoundControl(it, EditText(it)).named("Date") },
            { DataBoundControl(it, EditText(it)).named("When") },
            { DataBoundControl(it, Spinner(it).apply { adapter = ArrayAdapter(it, android.R.layout.simple_spinner_item, listOf("Red", "Green")) }).named("Color") })
        api.fill("Name", "Ann Lee", null)
        api.pickDate("Date", 2024, 3, 9, null)
        api.pickTime("Date", 7, 5, null)
        api.pickDateTime("When", 2025, 12, 31, 23, 59, null)
        api.selectValue("Color", "Green", null)
        assertEquals(listOf("Ann Lee", "2024-03-09 07:05", "2025-12-31 23:59", "Green"),
            listOf("Name", "Date", "When", "Color").map { api.getControlValue(it, null) })
    }

    @Test
    fun swipesAndDragsFromTheControl() {
        val events = mutableListOf<MotionEvent>()
        showScreen({ TextView(it).apply { text = "pad"; height = 200 }.named("Pad").apply {
            setOnTouchListener { _, e -> events += MotionEvent.obtain(e); true } } },
            { TextView(it).apply { text = "target"; height = 100 }.named("Target") })
        api.swipe("Pad", "LEFT", null)
        assertTrue(events.first().rawX > events.last().rawX)
        events.clear()
        val target = Control("Target", null).position
        api.drag("Pad", "Target", null)
        assertEquals(target.toList(), listOf(events.last().rawX.toInt(), events.last().rawY.toInt()))
    }

    @Test
    fun waitsThatLong() {
        val start = System.currentTimeMillis()
        api.wait(300)
        assertTrue(System.currentTimeMillis() - start >= 300)
    }

    @Test
    fun verifiesTextsAndMessages() {
        val activity = showScreen({ TextView(it).apply { text = "Hello  world" } })
        api.verifyText("Hello world", true, null)
        api.verifyText("Bye", false, null)
        assertFalse(api.isShowingMessage())
        AlertDialog.Builder(activity).setMessage("Saved  ok").show()
        assertTrue(api.isShowingMessage())
        assertEquals("Saved  ok", api.getMessageText())
        api.verifyMsg("Saved ok", true)
        api.verifyMsg("Failed", false)
    }

    @Test
    fun verifiesAndGetsControlStates() {
        showScreen(
            { DataBoundControl(it, EditText(it).apply { setText("12 00") }).named("Amount").apply { isEnabled = false } },
            { DataBoundControl(it, GxCheckBox(it).apply { isChecked = true }).named("Agree") },
            { GxButton(it).apply { text = "Hidden"; visibility = View.GONE }.named("Hidden") })
        api.verifyControlValue("Amount", "1200", null)
        api.verifyControlEnabled("Amount", false, null)
        api.verifyControlVisible("Amount", true, null)
        api.verifyControlVisible("Hidden", false, null)
        api.verifyCheckbox("Agree", true, null)
        assertEquals(listOf(false, true, false, true), listOf(api.isControlEnabled("Amount", null),
            api.isControlVisible("Amount", null), api.isControlVisible("Hidden", null), api.getCheckboxValue("Agree", null)))
    }

    @Test
    fun verifiesAndCountsGridRows() {
        showScreen({ GridContainer(it).apply { setData(listOf("a", "b", "c")) }.named("Orders") })
        api.verifyGridRowsCount("Orders", 3, null)
        assertEquals(3, api.getGridRowsCount("Orders", null))
    }

    @Test
    fun verifiesAConditionOfTheTest() {
        api.verifyCondition(true, "holds")
        assertEquals("total is 3", assertThrows(AssertionError::class.java) { api.verifyCondition(false, "total is 3") }.message)
    }

    @Test
    fun commandsFailWhenTheirWorkCannotBeDone() {
        showScreen({ DataBoundControl(it, EditText(it).apply { setText("10") }).named("Amount") })
        val wrong = assertThrows(AssertionError::class.java) { api.verifyControlValue("Amount", "20", null) }
        assertTrue(wrong.message!!.contains("'20'") && wrong.message!!.contains("'10'"))
        assertThrows(AssertionError::class.java) { api.verifyControlEnabled("Amount", false, null) }
        assertThrows(IllegalArgumentException::class.java) { api.swipe("Amount", "sideways", null) }
        assertThrows(NoMatchingViewException::class.java) { api.tap("Missing", null) }
    }
}
