/*
 * Holds sample photo and video figures; a count of zero goes with the default typical-file values.
 */
package com.cylenex.mycompress.ui.contract

/**
 * The photo default is 3 × 1024 × 1024 = 3,145,728 bytes (3 MiB); the video default is 42 MiB over
 * 20,000 ms at 1920x1080.
 */
data class MediaSampleStats(
    val samplePhotoBytes: Long = 3L * 1024L * 1024L,
    val photoSampleCount: Int = 0,
    val photoSourceLabel: String = "typical photo",
    val sampleVideoBytes: Long = 42L * 1024L * 1024L,
    val sampleVideoDurationMillis: Long = 20_000L,
    val sampleVideoWidth: Int = 1920,
    val sampleVideoHeight: Int = 1080,
    val videoSampleCount: Int = 0,
    val videoSourceLabel: String = "typical 20s clip",
)
