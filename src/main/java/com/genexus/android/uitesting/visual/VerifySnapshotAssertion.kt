package com.genexus.android.uitesting.visual

import android.view.View

import androidx.test.espresso.NoMatchingViewException
import androidx.test.espresso.ViewAssertion

import com.genexus.android.core.base.metadata.GenexusApplication

/**
 * Compares the matched view against its reference image through TakeSnapshotAction. The system
 * bars are left out, as they change from run to run.
 */
class VerifySnapshotAssertion(private val application: GenexusApplication,
                              private val reference: String) : ViewAssertion {
    override fun check(view: View?, noViewFoundException: NoMatchingViewException?) {
        if (view == null)
            throw noViewFoundException ?: IllegalStateException("No view found to verify snapshot '$reference'")

        // A ViewAssertion gets no UiController; TakeSnapshotAction does not use it.
        TakeSnapshotAction(application, reference, ScreenshotClippingStyle.SAFE_AREA).perform(null, view)
    }
}
