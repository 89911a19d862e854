/*
 * Encodes a bitmap to a JPEG file through a native library that is loaded once, when the object is
 * first used. Every failure, including a missing library, returns false rather than throwing.
 */
package com.cylenex.mycompress.engine.image

import android.graphics.Bitmap

import java.io.File

/**
 * JNI bridge to the native mozjpeg encoder.
 */
internal object MozJpegNative {
    /**
     * Load errors are caught here, so a device without the library reports false.
     */
    val isNativeLoaded: Boolean = try {
        System.loadLibrary("mozjpeg")
        true
    } catch (e: UnsatisfiedLinkError) {
        false
    } catch (e: SecurityException) {
        false
    }

    fun encodeToFile(bitmap: Bitmap, quality: Int, outputFile: File): Boolean {
        if (!isNativeLoaded) return false
        // Only ARGB_8888 pixels reach the native call; other configs are copied first, and a
        // failed copy returns false.
        val sourceBitmap = if (bitmap.config == Bitmap.Config.ARGB_8888) {
            bitmap
        } else {
            bitmap.copy(Bitmap.Config.ARGB_8888, false) ?: return false
        }

        val normalizedQuality = quality.coerceIn(1, 100)
        return try {
            val written = encodeBitmapToFileNative(
                bitmap = sourceBitmap,
                quality = normalizedQuality,
                outputPath = outputFile.absolutePath
            )
            // Success needs a positive byte count that equals the file size on disk.
            written > 0L && outputFile.exists() && outputFile.length() == written
        } finally {
            // Only the temporary copy is recycled; the caller's bitmap stays usable.
            if (sourceBitmap !== bitmap) {
                sourceBitmap.recycle()
            }
        }
    }

    @JvmStatic
    private external fun encodeBitmapToFileNative(
        bitmap: Bitmap,
        quality: Int,
        outputPath: String
    ): Long
}
