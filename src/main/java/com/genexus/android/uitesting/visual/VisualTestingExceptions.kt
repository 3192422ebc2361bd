package com.genexus.android.uitesting.visual

/**
 * The visual testing server holds no reference for this snapshot, so the capture was uploaded as
 * the reference and this run fails.
 */
class ImageNotFoundException(reference: String) : RuntimeException(
        "No reference image '$reference' exists on the visual testing server; the capture was uploaded as the reference")

/**
 * The visual testing server couldn't be reached or answered with an error.
 */
class VisualTestingServiceException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

/**
 * True when the throwable comes from visual testing.
 */
fun isVisualTestingException(t: Throwable): Boolean =
    t is ImageNotFoundException || t is VisualTestingServiceException
