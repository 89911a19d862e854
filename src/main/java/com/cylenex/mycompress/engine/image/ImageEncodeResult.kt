/*
 * Result of writing an encoded image: pixel size, bytes written and the engine label, which
 * hashing and the text form both put first.
 */
package com.cylenex.mycompress.engine.image

/**
 * Result of a write operation.
 */
data class ImageEncodeResult(
    val width: Int,
    val height: Int,
    val bytesWritten: Long,
    val engineLabel: String
) {
    // The engine label leads in hashing and in the text form.
    override fun hashCode(): Int {
        var result = engineLabel.hashCode()
        // The multiply-by-31 mixing makes field order matter, so swapping width and height changes
        // the hash.
        result = 31 * result + width
        result = 31 * result + height
        return 31 * result + bytesWritten.hashCode()
    }

    override fun toString(): String =
        "ImageEncodeResult(engineLabel=$engineLabel, width=$width, height=$height, bytesWritten=$bytesWritten)"
}
