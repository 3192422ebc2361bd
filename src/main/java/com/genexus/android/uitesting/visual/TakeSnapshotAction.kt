/*
 * Espresso view action that captures a displayed view and pairs it with a reference image looked
 * up by the reference name. The local capture is always written to a file first. If the network
 * lookup returns a reference bitmap, that bitmap is saved next to it and the action ends.
 * Otherwise the local file is uploaded as the new reference, and the action fails with
 * ImageNotFoundException even when the upload succeeded.
 */
package com.genexus.android.uitesting.visual

import android.view.View

import androidx.test.espresso.UiController
import androidx.test.espresso.ViewAction
import androidx.test.espresso.matcher.ViewMatchers

import com.genexus.android.core.activities.ActivityHelper
import com.genexus.android.core.base.metadata.GenexusApplication
import com.genexus.android.core.base.services.Services

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import org.hamcrest.Matcher

class TakeSnapshotAction(private val application: GenexusApplication,
                         private val reference: String,
                         private val clippingStyle: ScreenshotClippingStyle) : ViewAction {
    override fun getConstraints(): Matcher<View> {
        return ViewMatchers.isDisplayed()
    }

    override fun getDescription(): String {
        return "take snapshot"
    }

    override fun perform(uiController: UiController?, view: View?) {
        if (view == null)
            throw IllegalArgumentException("No view found for TakeSnapshotAction")

        val context = Services.Application.appContext
        val activity = ActivityHelper.getCurrentActivity()
        // With no current activity the window is null, so Screenshot.take falls back to drawing
        // the view onto a Canvas.
        val localBitmap = Screenshot.take(view, activity?.window, clippingStyle)

        runBlocking(Dispatchers.IO) {
            val networkOps = NetworkOperations(application, reference)
            val filesOps = FilesOperations(reference)
            val localFile = filesOps.saveLocal(context, localBitmap)
            val remoteBitmap = networkOps.getResource(activity ?: context)
            if (remoteBitmap != null)
                return@runBlocking filesOps.saveRemote(context, remoteBitmap)

            // Upload errors are only logged, so the missing-reference exception below is still
            // thrown.
            try {
                networkOps.setResource(localFile)
            } catch (e: VisualTestingServiceException) {
                Services.Log.error("VisualTesting", "Exception uploading resource", e)
            }

            throw ImageNotFoundException(reference)
        }
    }
}
