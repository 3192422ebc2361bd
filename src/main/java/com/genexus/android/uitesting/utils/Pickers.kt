/*
 * Builds Espresso runnables that set a value on a date or time control. Each public builder
 * converts its numeric arguments to Int and pairs a custom dialog-opening action with a
 * PickerActions setter. It then passes both to the private builder together with the picker widget
 * class. Nothing touches the UI until the returned Runnable runs. At that point it opens the
 * dialog, waits, sets the picker inside the dialog root, and confirms.
 */
package com.genexus.android.uitesting.utils

import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.TimePicker
import androidx.test.espresso.Espresso
import androidx.test.espresso.ViewAction
import androidx.test.espresso.action.ViewActions
import androidx.test.espresso.contrib.PickerActions
import androidx.test.espresso.matcher.RootMatchers
import androidx.test.espresso.matcher.ViewMatchers
import com.genexus.android.uitesting.UITestSDAPIOffline
import com.genexus.android.uitesting.action.CustomActionViews
import com.genexus.android.uitesting.matchers.ControlMatchers
import com.genexus.android.uitesting.matchers.Selectors
import org.hamcrest.Matchers

internal object Pickers {

    fun getTimePickerRunnable(
        controlName: String,
        hour: Byte,
        minutes: Byte,
        context: String?
    ): Runnable {
        val openDialogAction = CustomActionViews.openTimeDialog()
        val pickValueAction = PickerActions.setTime(hour.toInt(), minutes.toInt())
        return getPickerRunnable(
            controlName,
            context,
            openDialogAction,
            pickValueAction,
            TimePicker::class.java
        )
    }

    fun getDatePickerRunnable(
        controlName: String,
        year: Short,
        month: Byte,
        day: Byte,
        context: String?
    ): Runnable {
        val openDialogAction = CustomActionViews.openDateDialog()
        // The month is passed through unchanged, and PickerActions.setDate counts months from 1,
        // so January is 1.
        val pickValueAction =
            PickerActions.setDate(year.toInt(), month.toInt(), day.toInt())
        return getPickerRunnable(
            controlName,
            context,
            openDialogAction,
            pickValueAction,
            DatePicker::class.java
        )
    }

    /**
     * The picker is matched by exact class name and restricted to the dialog root, so a view of
     * the same class in the activity underneath is not chosen.
     */
    private fun getPickerRunnable(
        controlName: String,
        context: String?,
        openDialogAction: ViewAction,
        pickValueAction: ViewAction,
        pickerClass: Class<out FrameLayout>
    ): Runnable {
        return Runnable {
            // Click on the control, to open a datepicker/timepicker dialog.
            Selectors.onControl(ControlMatchers.withName(controlName), context).perform(openDialogAction)

            // Waits 250 ms so the dialog is on screen before the picker inside it is looked up.
            UITestSDAPIOffline.waitImpl(250, false)

            // Set a date or time on the datepicker/timepicker dialog.
            Espresso.onView(ViewMatchers.withClassName(Matchers.equalTo(pickerClass.name))).inRoot(RootMatchers.isDialog()).perform(pickValueAction)

            // Click ok in the dialog
            Espresso.onView(ViewMatchers.withId(android.R.id.button1)).inRoot(RootMatchers.isDialog()).perform(ViewActions.click())
        }
    }
}
