/*
 * Turns one source image URI into a compressed file at a caller-supplied path and returns its
 * final size and the label of the encoder that wrote it. buildEncodePlan picks the output name,
 * MIME type and format up front. compressToTempFile then reads the image bounds, reads EXIF,
 * decodes a power-of-two downsampled bitmap, and can bake in the EXIF orientation. It then resizes
 * to the profile's long-edge limit, encodes, lowers the quality toward a size target and writes
 * selected EXIF tags back. verifyEncodedImage can then check the written file. The decode paths
 * share one per-thread scratch buffer.
 */
package com.cylenex.mycompress.engine.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import androidx.exifinterface.media.ExifInterface
import com.cylenex.mycompress.ui.contract.CompressJobOptions
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Holds only a Context, used to open content URIs, so one instance can process many images in
 * turn.
 */
class ImageCompressionEngine(private val context: Context) {

    /**
     * EXIF read from the source before decoding: orientation drives rotation baking, and
     * attributes stays empty unless the job keeps EXIF.
     */
    data class ExifSnapshot(
        val orientation: Int,
        val attributes: Map<String, String>
    )

    /**
     * Reports progress in rising steps (10, 24, 50, 64, up to 86 while re-encoding, 88, 92) and
     * overwrites encodedFile on every encode. It throws IllegalArgumentException for unreadable
     * dimensions and IllegalStateException when decoding or encoding fails.
     */
    fun compressToTempFile(
        sourceUri: Uri,
        plan: ImageEncodePlan,
        options: CompressJobOptions,
        encodedFile: File,
        onProgress: ((Int) -> Unit)?
    ): ImageEncodeResult {
        val targetFormat = plan.format
        val shouldKeepExif = options.keepExif
        onProgress?.invoke(10)
        
        /**
         * Reuses this thread's 64 KB scratch array across images, allocating and storing one only
         * the first time the thread gets here.
         */
        val sharedTempStorage = decodeScratchPool.get()
            ?: ByteArray(DECODE_TEMP_STORAGE_SIZE_BYTES).also { decodeScratchPool.set(it) }

        /**
         * A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
         * sample size can be chosen before any large allocation.
         */
        val boundsOptions = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
            inTempStorage = sharedTempStorage
        }
        val isFileUri = sourceUri.scheme == "file"
        var boundsDecoded = false
        
        if (isFileUri) {
            val path = sourceUri.path
            if (path != null) {
                BitmapFactory.decodeFile(path, boundsOptions)
                // decodeFile returns null in bounds mode even on success, so success is judged by
                // positive dimensions instead.
                boundsDecoded = boundsOptions.outWidth > 0 && boundsOptions.outHeight > 0
            }
        } else {
            // Errors from opening the descriptor are swallowed here so the stream fallback below
            // still gets a chance.
            boundsDecoded = runCatching {
                context.contentResolver.openFileDescriptor(sourceUri, "r")
                    ?.use { pfd ->
                        BitmapFactory.decodeFileDescriptor(
                            pfd.fileDescriptor,
                            null,
                            boundsOptions
                        )
                        boundsOptions.outWidth > 0 && boundsOptions.outHeight > 0
                    } ?: false
            }.getOrDefault(false)
        }
        
        /**
         * Stream fallback for URIs whose path or descriptor gave no dimensions; openUriStream
         * throws if the URI cannot be opened at all.
         */
        if (!boundsDecoded) {
            openUriStream(sourceUri).use { bounds ->
                BitmapFactory.decodeStream(bounds, null, boundsOptions)
            }
        }
        if (boundsOptions.outWidth <= 0 || boundsOptions.outHeight <= 0) {
            throw IllegalArgumentException("Invalid or unreadable source image dimensions")
        }

        /**
         * Any failure reading EXIF yields normal orientation and no attributes, so a file without
         * readable metadata still compresses.
         */
        val exifSnapshot = runCatching {
            val exif = if (isFileUri && sourceUri.path != null) {
                ExifInterface(requireNotNull(sourceUri.path))
            } else {
                openUriStream(sourceUri).use { ExifInterface(it) }
            }
            
            // A malformed orientation value makes getAttributeInt throw NumberFormatException; it
            // is treated as no rotation.
            val orientation = try {
                exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            } catch (e: NumberFormatException) {
                ExifInterface.ORIENTATION_NORMAL
            }
            val attributes = if (shouldKeepExif) {
                // Copies only the listed tags and drops missing or empty values, so the map holds
                // nothing it could not write back.
                PRESERVED_EXIF_TAGS.mapNotNull { tag ->
                    val value = exif.getAttribute(tag)
                    if (value.isNullOrEmpty()) null else tag to value
                }.toMap()
            } else {
                emptyMap()
            }
            ExifSnapshot(orientation, attributes)
        }.getOrElse {
            ExifSnapshot(
                orientation = ExifInterface.ORIENTATION_NORMAL,
                attributes = emptyMap()
            )
        }

        onProgress?.invoke(24)
        val profile = options.maxResolution
        /**
         * With no long-edge limit the sampling target is 8192 px, and the resize step below is
         * skipped entirely.
         */
        val targetSize = profile.maxLongEdgePx ?: ORIGINAL_PROFILE_HARD_CAP_PX
        // Largest power-of-two sample size that keeps the long edge at or above the target.
        val longestSourceEdge = max(boundsOptions.outWidth, boundsOptions.outHeight)
        var decodeSampleSize = 1
        /**
         * Doubles while half the current sampled edge still reaches the target. Example: a 6000 px
         * edge with a 2048 target gives 3000 ≥ 2048, so sample 2; then 1500 < 2048 stops. The
         * decode is about 3000 px and is later scaled down to 2048.
         */
        while (longestSourceEdge / (decodeSampleSize * 2) >= targetSize) {
            decodeSampleSize *= 2
        }
        decodeSampleSize = decodeSampleSize.coerceAtLeast(1)
        val decodeBitmap = run {
            val maxRetries = 3
            var currentSampleSize = decodeSampleSize
            
            // Each OutOfMemoryError doubles the sample size, so up to three decodes run at 1×, 2×
            // and 4× the chosen sample.
            for (attempt in 0 until maxRetries) {
                try {
                    val sampleOptions = BitmapFactory.Options().apply {
                        inSampleSize = currentSampleSize
                        inPreferredConfig = Bitmap.Config.ARGB_8888
                        inMutable = false
                        inTempStorage = sharedTempStorage
                    }
                    
                    // Try the fastest path first.
                    var bitmap = if (isFileUri) {
                        // A null path or failed descriptor leaves bitmap null, which sends this
                        // attempt down the stream fallback.
                        sourceUri.path?.let { BitmapFactory.decodeFile(it, sampleOptions) }
                    } else {
                        runCatching {
                            context.contentResolver.openFileDescriptor(sourceUri, "r")
                                ?.use { pfd ->
                                    BitmapFactory.decodeFileDescriptor(
                                        pfd.fileDescriptor,
                                        null,
                                        sampleOptions
                                    )
                                }
                        }.getOrNull()
                    }
                    
                    // If fast path returns null, fall back to stream.
                    if (bitmap == null) {
                        bitmap = openUriStream(sourceUri).use { stream ->
                            BitmapFactory.decodeStream(stream, null, sampleOptions)
                        }
                    }
                    
                    // A decode that returns null without throwing ends the retries at once, and
                    // the throw below then applies.
                    return@run bitmap
                } catch (e: OutOfMemoryError) {
                    // Out of memory; retry with a larger sample size.
                    System.gc()
                    currentSampleSize *= 2
                }
            }
            
            // Reached only when all three attempts ran out of memory.
            null
        } ?: throw IllegalStateException("Failed to decode source bitmap")

        onProgress?.invoke(50)
        /**
         * Tracks whichever bitmap is current so the finally block recycles exactly the one still
         * alive, whatever step fails.
         */
        var activeBitmap = decodeBitmap
        return try {
            var orientedBitmap = decodeBitmap
            // Orientation is baked into the pixels only when EXIF is being dropped; when kept, the
            // orientation tag travels with the preserved attributes instead.
            val shouldBakeOrientation = !shouldKeepExif &&
                exifSnapshot.orientation != ExifInterface.ORIENTATION_UNDEFINED &&
                exifSnapshot.orientation != ExifInterface.ORIENTATION_NORMAL
            if (shouldBakeOrientation) {
                val transformed = applyExifOrientationToBitmap(
                    bitmap = orientedBitmap,
                    orientation = exifSnapshot.orientation
                )
                // createBitmap can hand back the same instance, so the source is recycled only
                // when a new bitmap was really made.
                if (transformed !== orientedBitmap) {
                    orientedBitmap.recycle()
                    orientedBitmap = transformed
                    activeBitmap = transformed
                }
            }

            val dimensionLimit = profile.maxLongEdgePx
            val bitmapAfterResize = if (dimensionLimit != null) {
                val longestEdge = max(orientedBitmap.width, orientedBitmap.height)
                if (longestEdge > dimensionLimit) {
                    // Scales both sides by one ratio to keep the aspect. Example: 3000×2000 with
                    // limit 2048 gives ratio 0.6827, so 2048×1365.
                    val scaleRatio = dimensionLimit.toFloat() / longestEdge.toFloat()
                    val newWidth = (orientedBitmap.width * scaleRatio).roundToInt().coerceAtLeast(1)
                    val newHeight = (orientedBitmap.height * scaleRatio).roundToInt().coerceAtLeast(1)
                    val scaledBitmap = Bitmap.createScaledBitmap(
                        orientedBitmap,
                        newWidth,
                        newHeight,
                        true
                    )
                    // Same identity guard as for rotation: the input is recycled only if a
                    // distinct bitmap came back.
                    if (scaledBitmap !== orientedBitmap) {
                        orientedBitmap.recycle()
                    }
                    scaledBitmap
                } else {
                    orientedBitmap
                }
            } else {
                orientedBitmap
            }
            activeBitmap = bitmapAfterResize

            onProgress?.invoke(64)
            val finalWidth = bitmapAfterResize.width
            val finalHeight = bitmapAfterResize.height

            // The first encode always runs at the clamped job quality; later passes only run if a
            // size target is set and the format is lossy.
            var usedEncoder = encodeBitmapToTemp(
                bitmap = bitmapAfterResize,
                format = targetFormat,
                options = options.copy(quality = options.quality.coerceIn(1, 100)),
                encodedFile = encodedFile
            )

            // Converts the target from KB to bytes; a null, zero or negative target disables size
            // convergence.
            val targetPhotoSizeBytes = options.targetPhotoSizeKb?.takeIf { it > 0 }?.let { it * 1024L }
            val hasMetadataPayload = exifSnapshot.attributes.isNotEmpty()
            // Only JPEG and lossy WebP respond to quality, so PNG and lossless WebP output ignore
            // the size target.
            val canConvergeByQuality = targetFormat == TargetImageFormat.JPEG || targetFormat == TargetImageFormat.WEBP_LOSSY
            
            if (targetPhotoSizeBytes != null && canConvergeByQuality) {
                var q = options.quality.coerceIn(1, 100)
                // Leaves room for EXIF that will be written after the loop. Example: a 100 KB
                // target with EXIF kept gives 102400 − 2048 = 100352 bytes, never below 12288.
                val metadataReserveBytes = when (targetFormat) {
                    TargetImageFormat.JPEG,
                    TargetImageFormat.WEBP_LOSSY -> if (shouldKeepExif && hasMetadataPayload) {
                        METADATA_BUDGET_RESERVE_BYTES
                    } else {
                        0L
                    }
                    else -> 0L
                }
                val requiredImageBytes = (targetPhotoSizeBytes - metadataReserveBytes)
                    .coerceAtLeast(MIN_TARGET_OUTPUT_BYTES)
                var attempts = 0
                val percentInc = 5
                var currentProgress = 68
                
                // Cuts quality at most four times and never below 32. Each step scales q by the
                // size ratio clamped to 0.45–0.85 and drops at least 6 points. Example: 500000
                // bytes against 204800 gives ratio 0.41, clamped to 0.45, so q 85 becomes 38.
                while (encodedFile.length() > requiredImageBytes && q > 32 && attempts < 4) {
                    attempts++
                    val currentSize = encodedFile.length().coerceAtLeast(1L)
                    val ratio = (requiredImageBytes.toDouble() / currentSize.toDouble()).coerceIn(0.45, 0.85)
                    q = (q * ratio).roundToInt().coerceAtMost(q - 6).coerceAtLeast(32)
                    // Progress climbs 73, 78, 83, then caps at 86 for the fourth pass.
                    currentProgress = (68 + (attempts * percentInc)).coerceAtMost(86)
                    onProgress?.invoke(currentProgress)
                    
                    val reencodeOptions = options.copy(quality = q)
                    // Re-encodes the same bitmap, not the previous output, so quality loss does
                    // not compound across passes.
                    usedEncoder = encodeBitmapToTemp(
                        bitmap = bitmapAfterResize,
                        format = targetFormat,
                        options = reencodeOptions,
                        encodedFile = encodedFile
                    )
                }
            }

            onProgress?.invoke(88)
            // PNG output is excluded, so its metadata is never written back even when EXIF is
            // kept.
            if (shouldKeepExif &&
                exifSnapshot.attributes.isNotEmpty() &&
                (targetFormat == TargetImageFormat.JPEG || targetFormat == TargetImageFormat.WEBP_LOSSLESS || targetFormat == TargetImageFormat.WEBP_LOSSY)
            ) {
                writeExifSnapshot(
                    file = encodedFile,
                    snapshot = exifSnapshot,
                    width = finalWidth,
                    height = finalHeight
                )
            }

            onProgress?.invoke(92)
            // The size is measured after the EXIF write, so it includes the metadata that the
            // reserve above allowed for.
            ImageEncodeResult(
                width = finalWidth,
                height = finalHeight,
                bytesWritten = encodedFile.length(),
                engineLabel = usedEncoder
            )
        } finally {
            // Runs on success and on failure, so the working bitmap's memory is released before
            // any exception leaves this method.
            if (!activeBitmap.isRecycled) {
                activeBitmap.recycle()
            }
        }
    }

    /**
     * File URIs are opened directly from their path; everything else goes through the
     * ContentResolver, and a null stream is turned into an exception.
     */
    private fun openUriStream(uri: Uri): InputStream {
        return if (uri.scheme == "file") {
            FileInputStream(File(requireNotNull(uri.path)))
        } else {
            context.contentResolver.openInputStream(uri)
                ?: throw IllegalArgumentException("Cannot open image input stream for $uri")
        }
    }

    companion object {
        private const val DECODE_TEMP_STORAGE_SIZE_BYTES = 65536
        private const val FILE_OUTPUT_BUFFER_SIZE_BYTES = 65536
        /**
         * Upper bound used for sampling when the profile sets no long-edge limit.
         */
        private const val ORIGINAL_PROFILE_HARD_CAP_PX = 8192
        private const val METADATA_BUDGET_RESERVE_BYTES = 2048L
        private const val MIN_TARGET_OUTPUT_BYTES = 12288L
        /**
         * Verification decodes are downsampled until the long edge is at most this many pixels.
         */
        private const val MAX_VERIFICATION_DECODE_EDGE_PX = 1024

        /**
         * One scratch buffer per thread, so decodes running on different threads never share the
         * same inTempStorage array.
         */
        private val decodeScratchPool = ThreadLocal<ByteArray>()

        /**
         * Tags copied back when EXIF is kept; they include GPS location and device fields, so
         * keeping EXIF carries these into the output.
         */
        private val PRESERVED_EXIF_TAGS = listOf(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_OFFSET_TIME,
            ExifInterface.TAG_OFFSET_TIME_ORIGINAL,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_COLOR_SPACE
        )
    }

    /**
     * The MIME type or the file extension alone is enough to classify the input. Anything that
     * is neither PNG nor WebP becomes JPEG. Example: photo.heic with image/heic gives
     * photo.jpg as image/jpeg.
     */
    fun buildEncodePlan(
        originalName: String,
        sourceMimeType: String,
        options: CompressJobOptions
    ): ImageEncodePlan {
        val lowerName = originalName.lowercase(Locale.ROOT)
        val lowerMime = sourceMimeType.lowercase(Locale.ROOT)
        val inputIsPng = lowerMime == "image/png" || lowerName.endsWith(".png")
        val inputIsWebp = lowerMime == "image/webp" || lowerName.endsWith(".webp")
        // WebP output chosen for PNG conversion is always lossless, so converted PNGs keep
        // every pixel.
        val webpOutputFormat = TargetImageFormat.WEBP_LOSSLESS

        return when {
            inputIsPng && options.convertPngToWebp -> ImageEncodePlan(
                targetDisplayName = replaceExtension(originalName, ".webp"),
                targetMimeType = "image/webp",
                tempSuffix = ".webp",
                format = webpOutputFormat
            )

            inputIsPng -> ImageEncodePlan(
                targetDisplayName = originalName,
                targetMimeType = "image/png",
                tempSuffix = ".png",
                format = TargetImageFormat.PNG
            )

            inputIsWebp -> ImageEncodePlan(
                targetDisplayName = originalName,
                targetMimeType = "image/webp",
                tempSuffix = ".webp",
                format = if (options.quality < 98) {
                    TargetImageFormat.WEBP_LOSSY
                } else {
                    webpOutputFormat
                }
            )

            else -> {
                // Existing .jpg or .jpeg names are kept as they are, while the plan's
                // tempSuffix is always .jpg.
                val safeJpegName = if (lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg")) {
                    originalName
                } else {
                    replaceExtension(originalName, ".jpg")
                }
                ImageEncodePlan(
                    targetDisplayName = safeJpegName,
                    targetMimeType = "image/jpeg",
                    tempSuffix = ".jpg",
                    format = TargetImageFormat.JPEG
                )
            }
        }
    }

    /**
     * Writes the bitmap in the given format and returns a label naming the encoder path taken;
     * that label becomes engineLabel in the result.
     */
    private fun encodeBitmapToTemp(
        bitmap: Bitmap,
        format: TargetImageFormat,
        options: CompressJobOptions,
        encodedFile: File
    ): String {
        val clampedQuality = options.quality.coerceIn(1, 100)
        fun compressToFile(
            compressFormat: Bitmap.CompressFormat,
            quality: Int,
            failMessage: String
        ) {
            // A new FileOutputStream truncates encodedFile, so each call replaces the previous
            // encode rather than appending to it.
            BufferedOutputStream(
                FileOutputStream(encodedFile),
                FILE_OUTPUT_BUFFER_SIZE_BYTES
            ).use { fileOutputStream ->
                val success = bitmap.compress(
                    compressFormat,
                    quality,
                    fileOutputStream
                )
                // compress reports failure with a false return, not an exception, so it is
                // turned into one here.
                if (!success) {
                    throw IllegalStateException(failMessage)
                }
                fileOutputStream.flush()
            }
        }

        return when (format) {
            TargetImageFormat.JPEG -> {
                // Turbo mode always uses Bitmap.compress JPEG; otherwise MozJpegNative is used
                // only when it reports itself loaded.
                if (options.turboModeEnabled) {
                    compressToFile(
                        compressFormat = Bitmap.CompressFormat.JPEG,
                        quality = clampedQuality,
                        failMessage = "Turbo JPEG encode failed"
                    )
                    "Turbo (libjpeg-turbo)"
                } else {
                    if (MozJpegNative.isNativeLoaded) {
                        val ok = MozJpegNative.encodeToFile(
                            bitmap = bitmap,
                            quality = clampedQuality,
                            outputFile = encodedFile
                        )
                        // A false result from the native encoder is fatal; there is no retry
                        // through Bitmap.compress.
                        if (!ok) {
                            throw IllegalStateException("MozJPEG JNI encode failed")
                        }
                        "MozJPEG JNI"
                    } else {
                        compressToFile(
                            compressFormat = Bitmap.CompressFormat.JPEG,
                            quality = clampedQuality,
                            failMessage = "Turbo JPEG encode failed"
                        )
                        "Turbo (libjpeg-turbo)"
                    }
                }
            }

            TargetImageFormat.PNG -> {
                compressToFile(
                    compressFormat = Bitmap.CompressFormat.PNG,
                    quality = 100,
                    failMessage = "PNG encode failed"
                )
                "PNG Lossless"
            }

            TargetImageFormat.WEBP_LOSSLESS -> {
                // From Android R the explicit lossless constant is used; older releases only
                // have the deprecated WEBP constant.
                val preferred = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Bitmap.CompressFormat.WEBP_LOSSLESS
                } else {
                    @Suppress("DEPRECATION")
                    Bitmap.CompressFormat.WEBP
                }
                // For the lossless format, quality sets compression effort rather than
                // fidelity. Before R the deprecated WEBP format is given 100, the setting at
                // which it encodes losslessly.
                val losslessQuality = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    80
                } else {
                    100
                }
                compressToFile(
                    compressFormat = preferred,
                    quality = losslessQuality,
                    failMessage = "WEBP_LOSSLESS encode failed"
                )
                "WebP Lossless"
            }

            // Lossy WebP follows the clamped job quality, which is what the size-convergence
            // loop adjusts.
            TargetImageFormat.WEBP_LOSSY -> {
                val lossyCompressFormat = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Bitmap.CompressFormat.WEBP_LOSSY
                } else {
                    @Suppress("DEPRECATION")
                    Bitmap.CompressFormat.WEBP
                }
                compressToFile(
                    compressFormat = lossyCompressFormat,
                    quality = clampedQuality,
                    failMessage = "WEBP_LOSSY encode failed"
                )
                "WebP Lossy"
            }
        }
    }

    fun verifyEncodedImage(encodedFile: File): Boolean {
        // Files under 32 bytes are rejected before any read, as too small to hold a valid
        // image.
        if (!encodedFile.exists() || encodedFile.length() < 32L) {
            return false
        }

        val header = ByteArray(12)
        val bytesRead = runCatching {
            FileInputStream(encodedFile).use { it.read(header) }
        }.getOrDefault(-1)
        // A short read or an I/O error (mapped to −1) fails verification.
        if (bytesRead < header.size) {
            return false
        }

        val isJpeg = header[0].toInt() and 0xFF == 0xFF &&
            header[1].toInt() and 0xFF == 0xD8 &&
            header[2].toInt() and 0xFF == 0xFF
        val isPng = header[0].toInt() and 0xFF == 0x89 &&
            header[1].toInt() == 0x50 &&
            header[2].toInt() == 0x4E &&
            header[3].toInt() == 0x47
        // For WebP, bytes 4 to 7 are the RIFF chunk size and are skipped, so only bytes 0 to 3
        // and 8 to 11 are compared.
        val isWebp = header[0].toInt() == 0x52 &&
            header[1].toInt() == 0x49 &&
            header[2].toInt() == 0x46 &&
            header[3].toInt() == 0x46 &&
            header[8].toInt() == 0x57 &&
            header[9].toInt() == 0x45 &&
            header[10].toInt() == 0x42 &&
            header[11].toInt() == 0x50

        if (!isJpeg && !isPng && !isWebp) {
            return false
        }

        // Reuse decode pool to avoid per-file allocations during verification.
        val sharedTempStorage = decodeScratchPool.get()
            ?: ByteArray(DECODE_TEMP_STORAGE_SIZE_BYTES).also { decodeScratchPool.set(it) }

        val bounds = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
            inTempStorage = sharedTempStorage
        }
        // Header bytes alone are not enough: the file must also decode to positive dimensions.
        BitmapFactory.decodeFile(encodedFile.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false
        }

        // Downsample until the long edge fits the verification size.
        val longestEdge = max(bounds.outWidth, bounds.outHeight)
        var verificationSampleSize = 1
        // Example: a 4000 px edge gives 4000 > 1024 so 2, then 2000 > 1024 so 4, then 1000
        // stops, so the check decodes about 1000 px.
        while (longestEdge / verificationSampleSize > MAX_VERIFICATION_DECODE_EDGE_PX) {
            verificationSampleSize *= 2
        }
        val options = BitmapFactory.Options().apply {
            inSampleSize = verificationSampleSize
            // RGB_565 uses half the memory of ARGB_8888, enough to prove the pixels decode.
            inPreferredConfig = Bitmap.Config.RGB_565
            inTempStorage = sharedTempStorage
        }
        val bitmap = BitmapFactory.decodeFile(encodedFile.absolutePath, options) ?: return false
        val valid = bitmap.width > 0 && bitmap.height > 0
        bitmap.recycle()
        return valid
    }

    /**
     * Errors are swallowed, so a failed metadata write leaves the encoded image valid but
     * without tags.
     */
    private fun writeExifSnapshot(
        file: File,
        snapshot: ExifSnapshot,
        width: Int,
        height: Int
    ) {
        runCatching {
            val exif = ExifInterface(file)
            snapshot.attributes.forEach { (tag, value) ->
                exif.setAttribute(tag, value)
            }
            // Width and length are set from the final bitmap because sampling and resizing
            // change them from the source values.
            exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, width.toString())
            exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, height.toString())
            exif.saveAttributes()
        }
    }

    /**
     * Only a dot after the first character counts as an extension. Example: archive.tar.gz
     * gives archive.tar.webp, while .hidden gives .hidden.jpg.
     */
    private fun replaceExtension(name: String, extension: String): String {
        val dotIndex = name.lastIndexOf('.')
        val basePart = if (dotIndex > 0) name.substring(0, dotIndex) else name
        return basePart + extension
    }

    private fun applyExifOrientationToBitmap(
        bitmap: Bitmap,
        orientation: Int
    ): Bitmap {
        val matrix = Matrix()
        // Flips are pre-applied and rotations post-applied, so transpose and transverse flip
        // horizontally first and then rotate 270° or 90°.
        when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                matrix.preScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                matrix.postRotate(180f)
            }
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                matrix.preScale(1f, -1f)
            }
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                matrix.postRotate(270f)
                matrix.preScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                matrix.postRotate(90f)
            }
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.postRotate(90f)
                matrix.preScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                matrix.postRotate(270f)
            }
            else -> return bitmap
        }

        // Filtering is on so the transformed bitmap is smoothed, and every size is passed so
        // the whole image is transformed.
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true
        )
    }
}
