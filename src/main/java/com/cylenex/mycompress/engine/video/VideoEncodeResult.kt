/*
 * Holds the outcome of one video encode: output size, bytes written and the label of the engine
 * used, with equality over all four fields.
 */
package com.cylenex.mycompress.engine.video

internal class VideoEncodeResult(
    val width: Int,
    val height: Int,
    val bytesWritten: Long,
    val engineLabel: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoEncodeResult) return false
        if (engineLabel != other.engineLabel) return false
        if (width != other.width) return false
        if (height != other.height) return false
        return bytesWritten == other.bytesWritten
    }

    /**
     * Mixes fields in the order equals checks them, multiplying by 31 before each add, so equal
     * results always hash alike.
     */
    override fun hashCode(): Int {
        var result = engineLabel.hashCode()
        result = result * 31 + width
        result = result * 31 + height
        return result * 31 + bytesWritten.hashCode()
    }

    override fun toString(): String =
        "VideoEncodeResult(engineLabel=$engineLabel, width=$width, height=$height, bytesWritten=$bytesWritten)"
}
