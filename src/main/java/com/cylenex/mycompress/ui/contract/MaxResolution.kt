package com.cylenex.mycompress.ui.contract

/** Cap on an output's long edge in pixels; null keeps the source size. */
enum class MaxResolution(val maxLongEdgePx: Int?, val label: String, val shortLabel: String) {
    ORIGINAL(null, "Original resolution", "Original"),
    UHD_4K(3840, "4K (2160p)", "4K"),
    FHD_1080P(1920, "Full HD (1080p)", "1080p"),
    HD_720P(1280, "HD (720p)", "720p"),
    SD_480P(854, "SD (480p)", "480p"),
}
