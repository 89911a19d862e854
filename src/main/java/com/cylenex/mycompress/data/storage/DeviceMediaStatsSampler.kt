/*
 * Estimates typical photo and video sizes from the device's own recent media and packs them into a
 * MediaSampleStats. It runs on the IO dispatcher and queries MediaStore newest first, once for
 * images and once for videos. Each query sits in its own runCatching, so a failed query leaves
 * only that half at its built-in defaults. Without a context from the gateway, the default
 * MediaSampleStats() is returned at once.
 */
package com.cylenex.mycompress.data.storage

import android.os.Build
import android.provider.MediaStore

import com.cylenex.mycompress.ui.contract.MediaSampleStats

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Bytes in one mebibyte, so 3 * MB is 3,145,728 bytes.
 */
private const val MB = 1024L * 1024L

internal class DeviceMediaStatsSampler(
    private val gateway: DeviceStorageStatsGateway
) {
    suspend operator fun invoke(): MediaSampleStats = withContext(Dispatchers.IO) {
        val appContext = gateway.context ?: return@withContext MediaSampleStats()
        val resolver = appContext.contentResolver

        // These defaults stand unless a query finds qualifying samples; the labels record whether
        // a figure came from the device or from the default.
        var avgPhotoBytes = 3 * MB
        var photoSampleCount = 0
        var avgVideoBytes = 42 * MB
        var avgVideoDurationMs = 20_000L
        var videoSampleCount = 0
        var firstVideoWidth = 1920
        var firstVideoHeight = 1080
        var photoSourceLabel = "typical photo"
        var videoSourceLabel = "typical 20s clip"

        runCatching {
            // RELATIVE_PATH exists only from Android 10 (Q), so on older releases no path is read
            // and the folder filter below never skips a row.
            val photoProjection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrayOf(MediaStore.Images.Media.SIZE, MediaStore.Images.Media.RELATIVE_PATH)
            } else {
                arrayOf(MediaStore.Images.Media.SIZE)
            }
            val cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                photoProjection,
                null,
                null,
                "${MediaStore.Images.Media.DATE_ADDED} DESC"
            )
            cursor?.use {
                val sizeCol = it.getColumnIndex(MediaStore.Images.Media.SIZE)
                val pathCol = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    it.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH)
                } else {
                    -1
                }
                var sum = 0L
                var count = 0
                var scanned = 0
                // Stops after 24 usable photos or 120 scanned rows, whichever comes first, so
                // large libraries cost bounded time.
                while (it.moveToNext() && count < 24 && scanned < 120) {
                    // Counted before the folder filter, so skipped rows still use up the 120-row
                    // budget.
                    scanned++
                    val path = if (pathCol >= 0 && !it.isNull(pathCol)) {
                        it.getString(pathCol).orEmpty()
                    } else ""
                    // Ignore files stored under a "Compressed" folder
                    if (path.contains("Compressed", ignoreCase = true)) continue
                    // A missing or null size reads as 0, which the range check below rejects.
                    val size = if (sizeCol >= 0 && !it.isNull(sizeCol)) it.getLong(sizeCol) else 0L
                    // Only sizes from 80,000 to 80,000,000 bytes inclusive enter the mean, keeping
                    // tiny and huge outliers out of it.
                    if (size in 80_000L..80_000_000L) {
                        sum += size
                        count++
                    }
                }
                if (count > 0) {
                    // Integer division truncates, e.g. samples of 2,000,000 and 3,000,001 bytes
                    // average to 2,500,000.
                    avgPhotoBytes = (sum / count).coerceAtLeast(80_000L)
                    photoSampleCount = count
                    photoSourceLabel = "your photos ($count recent)"
                } else {
                    photoSourceLabel = "typical photo"
                }
            }
        }

        runCatching {
            // Same version split as for photos, with duration and frame size added for the video
            // estimate.
            val videoProjection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrayOf(
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT,
                    MediaStore.Video.Media.RELATIVE_PATH
                )
            } else {
                arrayOf(
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT
                )
            }
            val cursor = resolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoProjection,
                null,
                null,
                "${MediaStore.Video.Media.DATE_ADDED} DESC"
            )
            cursor?.use {
                val sizeCol = it.getColumnIndex(MediaStore.Video.Media.SIZE)
                val durCol = it.getColumnIndex(MediaStore.Video.Media.DURATION)
                val widthCol = it.getColumnIndex(MediaStore.Video.Media.WIDTH)
                val heightCol = it.getColumnIndex(MediaStore.Video.Media.HEIGHT)
                val pathCol = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    it.getColumnIndex(MediaStore.Video.Media.RELATIVE_PATH)
                } else {
                    -1
                }
                var sizeSum = 0L
                var durSum = 0L
                var count = 0
                var scanned = 0
                var dimsFound = false
                // Video sampling is tighter: at most 10 usable clips or 60 scanned rows, with
                // skipped rows counted as scanned.
                while (it.moveToNext() && count < 10 && scanned < 60) {
                    scanned++
                    val path = if (pathCol >= 0 && !it.isNull(pathCol)) {
                        it.getString(pathCol).orEmpty()
                    } else ""
                    // Ignore files stored under a "Compressed" folder
                    if (path.contains("Compressed", ignoreCase = true)) continue
                    val size = if (sizeCol >= 0 && !it.isNull(sizeCol)) it.getLong(sizeCol) else 0L
                    val dur = if (durCol >= 0 && !it.isNull(durCol)) it.getLong(durCol) else 0L
                    // Clips under 250,000 bytes or shorter than 1,000 ms are skipped; a missing or
                    // null size or duration reads as 0 and is skipped too.
                    if (size < 250_000L || dur < 1_000L) continue
                    sizeSum += size
                    durSum += dur
                    count++
                    // Dimensions come from the first usable video only
                    if (!dimsFound && widthCol >= 0 && heightCol >= 0) {
                        val w = it.getInt(widthCol)
                        val h = it.getInt(heightCol)
                        // A frame under 240 px on either side is ignored and later counted clips
                        // are tried, so 1920x1080 remains if none qualifies.
                        if (w >= 240 && h >= 240) {
                            firstVideoWidth = w
                            firstVideoHeight = h
                            dimsFound = true
                        }
                    }
                }
                if (count > 0) {
                    avgVideoBytes = (sizeSum / count).coerceAtLeast(250_000L)
                    // Durations are in milliseconds, e.g. clips of 15,000 and 30,000 ms average to
                    // 22,500 ms.
                    avgVideoDurationMs = (durSum / count).coerceAtLeast(1_000L)
                    videoSampleCount = count
                    videoSourceLabel = "your videos ($count recent)"
                } else {
                    videoSourceLabel = "typical 20s clip"
                }
            }
        }

        // Photo and video figures are set independently, so one may come from the device while the
        // other keeps its defaults.
        MediaSampleStats(
            samplePhotoBytes = avgPhotoBytes,
            photoSampleCount = photoSampleCount,
            photoSourceLabel = photoSourceLabel,
            sampleVideoBytes = avgVideoBytes,
            sampleVideoDurationMillis = avgVideoDurationMs,
            sampleVideoWidth = firstVideoWidth,
            sampleVideoHeight = firstVideoHeight,
            videoSampleCount = videoSampleCount,
            videoSourceLabel = videoSourceLabel
        )
    }
}
