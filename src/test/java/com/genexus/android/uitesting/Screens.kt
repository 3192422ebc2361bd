package com.genexus.android.uitesting

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * A screen made of the core runtime's controls, each named by its tag.
 */
fun <T : Activity> showScreen(activityClass: Class<T>, vararg controls: (Context) -> View): T {
    val activity = Robolectric.buildActivity(activityClass).setup().get()
    val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    controls.forEach { layout.addView(it(activity)) }
    activity.setContentView(layout)
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

fun showScreen(vararg controls: (Context) -> View): Activity = showScreen(Activity::class.java, *controls)

fun <T : View> T.named(name: String): T = apply { tag = name }
