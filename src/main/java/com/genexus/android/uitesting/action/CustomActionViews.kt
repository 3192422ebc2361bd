/*
 * Builds Espresso actions that show a platform DatePickerDialog or TimePickerDialog, seeded with
 * the current date or time. openDialog supplies the shared ViewAction shell. Each lambda creates
 * its dialog, and its listener merges the picked part with what the edit view already holds. The
 * action only opens the dialog: choosing values and pressing OK is up to whatever drives the
 * dialog afterwards.
 */
package com.genexus.android.uitesting.action

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.view.View
import android.widget.TextView
import androidx.test.espresso.UiController
import androidx.test.espresso.ViewAction
import androidx.test.espresso.matcher.ViewMatchers.isAssignableFrom
import com.genexus.android.core.controls.DataBoundControl
import org.hamcrest.Matcher
import java.util.Calendar
import java.util.Locale

/**
 * Actions that open the picker dialog of a date, time or date-time control. Its OK button writes
 * the value into the control's edit view: "yyyy-MM-dd", "HH:mm", or "yyyy-MM-dd HH:mm" when both
 * dialogs are used on the same control (the date replaces the date part, the time the time part).
 */
object CustomActionViews {
    /**
     * Not anchored, so the first match anywhere in the current text is kept when the other part is
     * picked.
     */
    private val DATE = Regex("""\d{4}-\d{2}-\d{2}""")
    private val TIME = Regex("""\d{2}:\d{2}""")

    fun openDateDialog(): ViewAction = openDialog("open date dialog") { view, edit ->
        val now = Calendar.getInstance()
        DatePickerDialog(view.context, { _, year, month, day ->
            // The listener's month is 0-based.
            val date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
            // An existing time is kept: "2020-01-01 10:30" becomes "2024-03-05 10:30" when 5 March
            // 2024 is picked. With no time in the text, only the date is written.
            edit.setText(listOfNotNull(date, TIME.find(edit.text)?.value).joinToString(" "))
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
    }

    fun openTimeDialog(): ViewAction = openDialog("open time dialog") { view, edit ->
        val now = Calendar.getInstance()
        TimePickerDialog(view.context, { _, hour, minute ->
            val time = String.format(Locale.US, "%02d:%02d", hour, minute)
            // An existing date is kept: "2024-03-05" becomes "2024-03-05 09:05" when 9:05 is
            // picked.
            edit.setText(listOfNotNull(DATE.find(edit.text)?.value, time).joinToString(" "))
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true)
    }

    private fun openDialog(description: String, createDialog: (View, TextView) -> Dialog): ViewAction =
        object : ViewAction {
            // Accepts any view. The text-view requirement is checked only inside perform, through
            // editView.
            override fun getConstraints(): Matcher<View> = isAssignableFrom(View::class.java)

            override fun getDescription() = description

            override fun perform(uiController: UiController, view: View) {
                createDialog(view, editView(view)).show()
                // Lets the dialog lay out and show before the action returns.
                uiController.loopMainThreadUntilIdle()
            }
        }

    /**
     * A DataBoundControl's attribute, else the view itself; either must be a TextView.
     */
    private fun editView(view: View): TextView {
        // A DataBoundControl whose attribute is not a TextView also throws, reporting the
        // control's class.
        val edit = if (view is DataBoundControl) view.attribute else view
        return edit as? TextView
            ?: throw IllegalArgumentException("No text view to write the picked value in: " + view.javaClass.name)
    }
}
