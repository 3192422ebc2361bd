/*
 * Matches app bar menu item views whose content description or trimmed menu item title satisfies a
 * given string matcher. The bounded matcher admits only MenuView.ItemView instances. matchesSafely
 * then requires an ActionMenuItemView or ListMenuItemView and tries the description before the
 * title.
 */
package com.genexus.android.uitesting.matchers

import android.annotation.SuppressLint
import android.view.View
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.view.menu.ListMenuItemView
import androidx.appcompat.view.menu.MenuView
import androidx.test.espresso.matcher.BoundedMatcher
import org.hamcrest.Description
import org.hamcrest.Matcher

class MenuItemMatcher(private val stringMatcher: Matcher<String>) : BoundedMatcher<View, View>(View::class.java, MenuView.ItemView::class.java) {

    @SuppressLint("RestrictedApi")
    override fun matchesSafely(control: View): Boolean
    {
        // Only MenuView.ItemView types get here; any other than these two throws rather than
        // returning false.
        if (control !is ActionMenuItemView && control !is ListMenuItemView){
           throw IllegalArgumentException("Control must be an instance of ActionMenuItemView or ListMenuItemView")
        }

        // Both values start empty, and the isNotEmpty checks below keep an absent value from ever
        // reaching stringMatcher.
        var controlDescription = ""
        var controlText = ""

        if (control.contentDescription != null){
            controlDescription = control.contentDescription.toString()
        }

        val itemData = (control as MenuView.ItemView).itemData
        // Trailing whitespace is dropped, so a title "Save " is compared as "Save".
        val menuItemTitle = itemData?.title?.toString()?.trimEnd()
        if (menuItemTitle != null){
            controlText = menuItemTitle
        }

        // A match on either source is enough; an item with neither a description nor a title never
        // matches.
        return (controlDescription.isNotEmpty() && stringMatcher.matches(controlDescription)) ||
               ((controlText.isNotEmpty() && stringMatcher.matches(controlText)) )

    }

    override fun describeTo(description: Description) {
            description.appendText("with appbar button text: ")
            stringMatcher.describeTo(description)
    }

}
