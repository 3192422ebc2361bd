package com.genexus.android.uitesting.visual

import android.content.Context
import android.graphics.Bitmap

import com.genexus.android.core.common.StorageHelper

import java.io.File
import java.io.IOException

/**
 * Keeps a snapshot's capture and its reference as PNG files in the app's visual testing folder.
 */
class FilesOperations(private val reference: String) {
    companion object {
        private const val DIRECTORY = "visualTesting"
        private const val EXTENSION_PNG = ".png"
    }

    /** Writes the capture as <reference>.png and returns the file. */
    @Throws(IOException::class)
    fun saveLocal(context: Context, bitmap: Bitmap): File =
        save(context, bitmap, reference)

    /** Writes the server's reference beside the capture, as <reference>.reference.png. */
    @Throws(IOException::class)
    fun saveRemote(context: Context, bitmap: Bitmap): File =
        save(context, bitmap, "$reference.reference")

    private fun save(context: Context, bitmap: Bitmap, name: String): File {
        val file = StorageHelper.createNewFileInAppExtStorage(context, DIRECTORY, name, EXTENSION_PNG)
        file.outputStream().use { out ->
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                throw IOException("Couldn't write $file")
        }
        return file
    }
}
