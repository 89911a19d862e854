package com.cylenex.mycompress.engine.image

/**
 * Describes how the compressed bitmap should be persisted.
 */
data class ImageEncodePlan(
    val targetDisplayName: String,
    val targetMimeType: String,
    val tempSuffix: String,
    val format: TargetImageFormat
)
