// Stand-in for the core runtime: only what the UI-testing library calls.
package com.genexus.android.core.common

import android.content.Context
import java.io.File
import java.io.IOException

object StorageHelper {
    /** Creates <app external files>/<directory>/<name><extension> empty, replacing an old one. */
    @JvmStatic
    @Throws(IOException::class)
    fun createNewFileInAppExtStorage(context: Context, directory: String, name: String, extension: String): File {
        val root = context.getExternalFilesDir(null) ?: throw IOException("No external files folder")
        val dir = File(root, directory)
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("Couldn't create $dir")
        val file = File(dir, name + extension)
        if (file.exists() && !file.delete()) throw IOException("Couldn't replace $file")
        if (!file.createNewFile()) throw IOException("Couldn't create $file")
        return file
    }
}
