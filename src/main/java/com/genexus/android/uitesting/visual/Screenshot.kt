package com.genexus.android.uitesting.visual

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.view.PixelCopy
import android.view.View
import android.view.Window

import androidx.annotation.RequiresApi
import androidx.test.uiautomator.UiDevice

import com.genexus.android.core.base.services.Services
import com.genexus.android.core.common.StorageHelper
import com.genexus.android.core.common.WindowApi35Helper
import com.genexus.android.core.utils.CoroutinesHelper
import com.genexus.android.core.utils.FileUtils2

import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Saves screenshots of the app's windows or views as bitmaps or PNG files for UI tests.
 */
object Screenshot {
    private const val SCREENSHOTS_DIRECTORY = "testExceptions"
    private const val EXTENSION_PNG = ".png"

    /**
     * Takes an bitmap of the provided root view.
     *
     * If API >= 26 and a window is given, will use PixelCopy to take the snapshot.
     *
     * @param view view to take snapshot
     * @param window window owner of view
     * @param clippingStyle style to apply to the screenshot
     * @return an bitmap with the snapshot
     */
    @Throws(RuntimeException::class)
    fun take(view: View, window: Window?, clippingStyle: ScreenshotClippingStyle = ScreenshotClippingStyle.NONE): Bitmap {
        // PixelCopy from a Window needs API 26. Without a window, or on older devices, the view is
        // drawn instead.
        return if (Build.VERSION.SDK_INT >= 26 && window != null) {
            // Capture the window area of the view through PixelCopy.
            getScreenshot(view, window, clippingStyle)
        } else {
            // Fall back to drawing the view into an offscreen bitmap.
            Services.Log.warning("Test Screenshot not taken through PixelCopy API")
            getScreenShot(view)
        }
    }

    /**
     * Take a snapshot of activity and saves it into a file
     *
     * @param activity Activity to get snapshot
     * @param name string with the test name
     * @return a File with the snapshot, or null if it couldn't be saved
     */
    fun takeAndSave(activity: Activity, name: String): File? {
        val contentView = activity.findViewById<View>(android.R.id.content)
        val bitmap = take(contentView, activity.window)
        val filePath = FileUtils2.saveBitmapToFile(activity, bitmap, SCREENSHOTS_DIRECTORY, name, EXTENSION_PNG)
        // A path that was returned but whose file is missing counts as a failure, so callers only
        // get a file that exists.
        return if (filePath == null) null else File(filePath).takeIf { it.exists() }
    }

    /**
     * Take a snapshot of activity and store it into a file
     *
     * @param device UiDevice instance to take screenshot
     * @param activity Activity used as context and as fallback for the snapshot, optional can be null
     * @param name string with the test name
     * @return a File with the snapshot, or null if it couldn't be taken
     */
    @Throws(IOException::class)
    fun takeAndSave(device: UiDevice, activity: Activity?, name: String): File? {
        val context = activity ?: Services.Application.appContext
        val file = StorageHelper.createNewFileInAppExtStorage(context, SCREENSHOTS_DIRECTORY, name, EXTENSION_PNG)

        // The file must already have been created. The screenshot is taken at full scale (1.0f)
        // and quality 100.
        if (file.exists() && device.takeScreenshot(file, 1.0f, 100))
            return file

        Services.Log.warning("Test Screenshot couldn't be taken using UiDevice")
        // The partial or empty file is removed so only successful captures remain on disk.
        file.delete()
        // The activity fallback draws only this app's content, not the whole device screen.
        return if (activity == null) null else takeAndSave(activity, name)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @Throws(RuntimeException::class)
    private fun getScreenshot(view: View, window: Window, clippingStyle: ScreenshotClippingStyle): Bitmap {
        val pixelCopyRect: Rect
        // SAFE_AREA only takes effect on API 35+. Elsewhere it behaves like NONE.
        val pixelCopyDest = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && clippingStyle == ScreenshotClippingStyle.SAFE_AREA) {
            val bars = WindowApi35Helper.getBarsHeight(window)
            val statusBarHeight = bars[0]
            val navigationBarHeight = bars[1]
            // With a 2400 px tall view, a 100 px status bar and a 150 px navigation bar, the rect
            // spans y 100 to 2250. The bitmap is then 2150 px tall.
            pixelCopyRect = Rect(0, statusBarHeight, view.width, view.height - navigationBarHeight)
            Bitmap.createBitmap(view.width, view.height - navigationBarHeight - statusBarHeight, Bitmap.Config.ARGB_8888)
        } else {
            // PixelCopy takes window coordinates, so the rect is offset by the view's position in
            // the window.
            val locationOfViewInWindow = IntArray(2)
            view.getLocationInWindow(locationOfViewInWindow)
            pixelCopyRect = Rect(locationOfViewInWindow[0], locationOfViewInWindow[1],
                    locationOfViewInWindow[0] + view.width, locationOfViewInWindow[1] + view.height)
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        }

        // Blocks the caller until PixelCopy reports back. Any non-SUCCESS result is thrown from
        // take() as a RuntimeException.
        return runBlocking(Dispatchers.Default) {
            suspendCoroutine { cont ->
                PixelCopy.request(window, pixelCopyRect, pixelCopyDest, { copyResult ->
                    if (copyResult == PixelCopy.SUCCESS) {
                        cont.resume(pixelCopyDest)
                    } else {
                        cont.resumeWithException(RuntimeException("Couldn't get view snapshot"))
                    }
                }, CoroutinesHelper.handler)
            }
        }
    }

    /**
     * Renders only the view hierarchy into an offscreen bitmap, not the composited window output.
     */
    private fun getScreenShot(view: View): Bitmap {
        val screenshot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screenshot)
        view.draw(canvas)
        return screenshot
    }
}
