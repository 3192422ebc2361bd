package com.genexus.android.uitesting.visual

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.genexus.android.core.base.metadata.GenexusApplication
import com.genexus.android.core.utils.UITestingUtils

import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import java.io.File
import java.io.IOException

/**
 * Gets and puts a snapshot's reference image on the visual testing server, at
 * <server>/<application name>/<reference>.
 */
class NetworkOperations(private val application: GenexusApplication,
                        private val reference: String) {
    companion object {
        private const val HTTP_NOT_FOUND = 404
        private val client = OkHttpClient()
        private val PNG = MediaType.parse("image/png")
    }

    /** The reference image, or null when the server holds none. */
    @Suppress("UNUSED_PARAMETER")
    fun getResource(context: Context): Bitmap? {
        val request = Request.Builder().url(url()).get().build()
        return execute(request) { response ->
            when {
                response.code() == HTTP_NOT_FOUND -> null
                !response.isSuccessful -> throw serviceError(response)
                else -> {
                    val bytes = response.body()?.bytes() ?: ByteArray(0)
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            ?: throw VisualTestingServiceException("Reference '$reference' from ${request.url()} is not an image")
                }
            }
        }
    }

    /** Uploads the file as the reference image. */
    fun setResource(file: File) {
        val request = Request.Builder().url(url()).put(RequestBody.create(PNG, file)).build()
        execute(request) { response ->
            if (!response.isSuccessful)
                throw serviceError(response)
        }
    }

    private fun url(): HttpUrl {
        val server = UITestingUtils.visualTestingServer
        val base = HttpUrl.parse(server)
                ?: throw VisualTestingServiceException("Invalid visual testing server URL '$server'")
        // addPathSegment encodes each segment, so a name with '/' or spaces stays one segment.
        return base.newBuilder().addPathSegment(application.name).addPathSegment(reference).build()
    }

    private fun <T> execute(request: Request, handle: (Response) -> T): T =
        try {
            client.newCall(request).execute().use(handle)
        } catch (e: IOException) {
            throw VisualTestingServiceException("Visual testing server can't be reached at ${request.url()}", e)
        }

    private fun serviceError(response: Response) =
        VisualTestingServiceException(
                "Visual testing server answered ${response.code()} to ${response.request().method()} ${response.request().url()}")
}
