/*
 * Holds four measured properties of a video as an immutable value: display width and height,
 * source bitrate and duration. Equality, hashing and the text form all cover these four fields.
 */
package com.cylenex.mycompress.engine.video;

import com.cylenex.mycompress.HashAndStringHelpers;

public final class ProbedVideoInfo {
    public final int displayHeight;
    public final int displayWidth;
    public final long durationMillis;
    public final int sourceBitrateBps;

    /**
     * Arguments come in width, height, bitrate, duration order, which differs from the field
     * declaration order, so positional callers must follow this signature.
     */
    public ProbedVideoInfo(int displayWidth, int displayHeight, int sourceBitrateBps, long durationMillis) {
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.durationMillis = durationMillis;
        this.sourceBitrateBps = sourceBitrateBps;
    }

    @Override
    public final boolean equals(java.lang.Object other) {
        if (this == other) {
            return true;
        }
        // The instanceof test also rejects null, so equals returns false for a null argument
        // instead of throwing.
        if (!(other instanceof ProbedVideoInfo)) {
            return false;
        }
        ProbedVideoInfo that = (ProbedVideoInfo) other;
        if (this.displayWidth != that.displayWidth) {
            return false;
        }
        if (this.displayHeight != that.displayHeight) {
            return false;
        }
        if (this.durationMillis != that.durationMillis) {
            return false;
        }
        return this.sourceBitrateBps == that.sourceBitrateBps;
    }

    @Override
    public final int hashCode() {
        // Uses all four fields that equals compares, so equal instances always produce the same
        // hash.
        return Integer.hashCode(this.sourceBitrateBps) + HashAndStringHelpers.combineLongHash(HashAndStringHelpers.combineIntHash(this.displayHeight, Integer.hashCode(this.displayWidth) * 31, 31), 31, this.durationMillis);
    }

    @Override
    public final java.lang.String toString() {
        // The text lists width, height, duration and then bitrate, which matches neither the
        // constructor order nor the declaration order.
        StringBuilder sb = new StringBuilder("ProbedVideoInfo(displayWidth=");
        sb.append(this.displayWidth);
        sb.append(", displayHeight=");
        sb.append(this.displayHeight);
        sb.append(", durationMillis=");
        sb.append(this.durationMillis);
        sb.append(", sourceBitrateBps=");
        return HashAndStringHelpers.appendIntAndString(sb, this.sourceBitrateBps, ")");
    }
}
