/*
 * Helpers that resolve File objects in the app's internal, cache, app-specific external and public
 * external directories, creating the directory when it is missing, and that write byte arrays or
 * bitmaps to files. The locating functions only build a File and never create the file itself, so
 * callers write to it afterwards, for example with byte2File or bitmap2File. Write errors are
 * printed or dropped rather than thrown.
 */
package com.belsato.own.box.tool

import android.graphics.Bitmap
import android.os.Environment

import androidx.fragment.app.FragmentActivity

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Returns a File under the internal files directory; the directory is created if absent, but the
 * named file is not.
 */
fun inFile(ac: FragmentActivity, name: String): File {
    var location: File = ac.filesDir
    if (null == location) {
        location = File("/data/user/0/${ac.packageName}/files")
    }
    return if (location.exists()) File(location, name) else {
        location.mkdirs()
        File(location, name)
    }
}

/**
 * Works like inFile but under the cache directory.
 */
fun inCacheFile(ac: FragmentActivity, name: String): File {
    var location: File = ac.cacheDir
    if (null == location) {
        location = File("/data/user/0/${ac.packageName}/cache")
    }
    return if (location.exists()) File(location, name) else {
        location.mkdirs()
        File(location, name)
    }
}

/**
 * True only when external storage is mounted read-write.
 */
fun isOutWritable(): Boolean {
    return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
}

/**
 * Also accepts read-only mounts, so a true result does not mean writing will work.
 */
fun isOutReadable(): Boolean {
    val state = Environment.getExternalStorageState()
    return Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state
}

/**
 * The type argument picks a subdirectory of the app-specific external files directory, such as a
 * picture or download folder.
 */
fun outAppFile(ac: FragmentActivity, name: String, type: String): File {
    var location = ac.getExternalFilesDir(type)
    if (null == location)
        location = File("/storage/emulated/0/Android/data/${ac.packageName}/files/Pictures")
    return if (location.exists()) File(location, name) else {
        location.mkdirs()
        File(location, name)
    }
}

/**
 * Resolves the shared public directory for the given type.
 */
fun outFile(name: String, type: String): File {
    var location = Environment.getExternalStoragePublicDirectory(type)
    if (null == location)
        location = File("/storage/emulated/0/Pictures")
    return if (location.exists()) File(location, name) else {
        location.mkdirs()
        File(location, name)
    }
}

fun byte2File(buf: ByteArray, file: File?): File? {
    var bos: BufferedOutputStream? = null
    var fos: FileOutputStream? = null
    try {
        // An exception while opening or writing is swallowed by the empty catch below, so the
        // caller gets no sign of failure.
        fos = FileOutputStream(file)
        bos = BufferedOutputStream(fos)
        bos.write(buf)
    } catch (e: Exception) {
    } finally {
        if (bos != null) {
            try {
                bos.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
        if (fos != null) {
            try {
                fos.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
    }
    return null
}

/**
 * Encodes as WEBP at quality 75 into memory; the source bitmap is left untouched.
 */
fun bitmap2Byte(bmp: Bitmap): ByteArray {
    val byteArrayOutputStream = ByteArrayOutputStream()
    bmp.compress(Bitmap.CompressFormat.WEBP, 75, byteArrayOutputStream)
    val byteArray = byteArrayOutputStream.toByteArray()
    try {
        byteArrayOutputStream.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return byteArray
}

/**
 * Writes a JPEG at quality 100. The finally block recycles the bitmap, so the caller must not use
 * it after this call.
 */
fun bitmap2File(bitmap: Bitmap, file: File) {
    var bos: BufferedOutputStream? = null
    try {
        bos = BufferedOutputStream(FileOutputStream(file))
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        bos.flush()
        bos.close()
    } catch (e1: IOException) {
        e1.printStackTrace()
    } finally {
        if (bos != null) {
            try {
                bos.flush()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                bos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        if (!bitmap.isRecycled)
            bitmap.recycle()
    }
}
