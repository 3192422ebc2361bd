/*
 * Wraps an Espresso DefaultFailureHandler built from the app context and the screenshot flag. It
 * passes every failure and its view matcher straight to that handler, so failures surface just as
 * that handler reports them.
 */
package androidx.test.espresso.base

import android.content.Context
import android.view.View
import androidx.test.espresso.FailureHandler
import org.hamcrest.Matcher

/**
 * Hands each failure to Espresso's DefaultFailureHandler, optionally without its screenshot.
 */
class CustomFailureHandler(appContext: Context, captureScreenshotOnFailure: Boolean) : FailureHandler {
    private val delegate = DefaultFailureHandler(appContext, captureScreenshotOnFailure)

    override fun handle(error: Throwable, viewMatcher: Matcher<View>) {
        delegate.handle(error, viewMatcher)
    }
}
