// Stand-in for the core runtime: only what the UI-testing library calls.
package com.genexus.android.core.utils

import android.content.Context
import android.graphics.Bitmap
import com.genexus.android.core.base.services.Services
import com.genexus.android.core.common.StorageHelper
import java.io.FileOutputStream
import java.io.IOException

object FileUtils2 {
    /** Writes [bitmap] as a PNG to <app external files>/<directory>/<name><extension>; its path, or null. */
    @JvmStatic
    fun saveBitmapToFile(context: Context, bitmap: Bitmap, directory: String, name: String, extension: String): String? =
        try {
            val file = StorageHelper.createNewFileInAppExtStorage(context, directory, name, extension)
            val written = FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            if (written) file.absolutePath else null
        } catch (e: IOException) {
            Services.Log.error(e)
            null
        }
}
