/*
 * Builds Espresso ViewAssertion objects for UI tests. verifySnapshot hands the reference name,
 * together with Services.Application.get(), to VerifySnapshotAssertion. The two negative checks
 * accept a missing view and fail a present one by asserting false against is(true), which always
 * throws with the given message.
 */
package com.genexus.android.uitesting.assertions

import android.graphics.Rect
import android.view.View
import androidx.test.espresso.ViewAssertion
import androidx.test.espresso.matcher.ViewMatchers.Visibility
import androidx.test.espresso.matcher.ViewMatchers.assertThat
import androidx.test.espresso.matcher.ViewMatchers.withEffectiveVisibility
import androidx.test.espresso.util.HumanReadables
import com.genexus.android.core.base.services.Services
import com.genexus.android.uitesting.visual.VerifySnapshotAssertion
import org.hamcrest.CoreMatchers

class ViewAssertions {
    companion object {
        /**
         * True for both INVISIBLE and GONE, and only the view's own flag is read, not its
         * ancestors'.
         */
        internal fun View.isNotVisible() =
                visibility != View.VISIBLE

        fun verifySnapshot(reference: String): ViewAssertion =
            VerifySnapshotAssertion(
                    Services.Application.get(),
                    reference
            )

        fun isNotPresent(): ViewAssertion =
            ViewAssertion { view, _ ->
                // A view that is found and visible counts as present
                if (view != null && !view.isNotVisible()) {
                    assertThat(
                            "View is present: " + HumanReadables.describe(view),
                            false,
                            CoreMatchers.`is`(true)
                    )
                }
            }

        fun isNotDisplayed(): ViewAssertion =
            ViewAssertion { view, _ ->
                if (view == null) {
                    return@ViewAssertion
                }

                // Fails only when the view and all its ancestors are VISIBLE and some part of it
                // lies on screen, because getGlobalVisibleRect returns false for a view clipped
                // entirely away.
                if (withEffectiveVisibility(Visibility.VISIBLE).matches(view) &&
                        view.getGlobalVisibleRect(Rect())) {
                    assertThat(
                            "View is not effectively displayed: " + HumanReadables.describe(view),
                            false,
                            CoreMatchers.`is`(true)
                    )
                }
            }
    }
}
