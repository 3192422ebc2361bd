/*
 * Picks whether Screenshot.take on API 35+ crops out the status and navigation bars.
 */
package com.genexus.android.uitesting.visual

enum class ScreenshotClippingStyle {
    NONE,
    SAFE_AREA,
}
