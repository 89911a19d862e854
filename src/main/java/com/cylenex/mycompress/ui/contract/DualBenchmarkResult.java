/*
 * Holds the results of a two-engine benchmark as an immutable value. For each of the mozJpeg and
 * turbo engines it keeps throughput in MB per second, saving ratio and elapsed milliseconds, and
 * equality compares those six measurements.
 */
package com.cylenex.mycompress.ui.contract;

import com.cylenex.mycompress.HashAndStringHelpers;

public final class DualBenchmarkResult {
    public final float turboMbPerSec;
    public final long turboElapsedMs;
    public final float mozJpegMbPerSec;
    public final long mozJpegElapsedMs;
    public final float mozJpegSavingRatio;
    public final float turboSavingRatio;

    /**
     * Arguments are grouped by engine with mozJpeg first, while the fields are declared turbo
     * first.
     */
    public DualBenchmarkResult(float mozJpegMbPerSec, float mozJpegSavingRatio, long mozJpegElapsedMs, float turboMbPerSec, float turboSavingRatio, long turboElapsedMs, int mask) {
        this.mozJpegMbPerSec = mozJpegMbPerSec;
        this.mozJpegSavingRatio = mozJpegSavingRatio;
        this.mozJpegElapsedMs = mozJpegElapsedMs;
        this.turboMbPerSec = turboMbPerSec;
        this.turboSavingRatio = turboSavingRatio;
        this.turboElapsedMs = turboElapsedMs;
    }

    @Override
    public final boolean equals(java.lang.Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DualBenchmarkResult)) {
            return false;
        }
        DualBenchmarkResult that = (DualBenchmarkResult) other;
        // Float.compare treats two NaN values as equal and treats 0.0f and -0.0f as different,
        // unlike ==, which keeps equals consistent with Float.hashCode for these fields.
        if (Float.compare(this.mozJpegMbPerSec, that.mozJpegMbPerSec) != 0) {
            return false;
        }
        if (Float.compare(this.mozJpegSavingRatio, that.mozJpegSavingRatio) != 0) {
            return false;
        }
        if (this.mozJpegElapsedMs != that.mozJpegElapsedMs) {
            return false;
        }
        if (Float.compare(this.turboMbPerSec, that.turboMbPerSec) != 0) {
            return false;
        }
        if (Float.compare(this.turboSavingRatio, that.turboSavingRatio) != 0) {
            return false;
        }
        return this.turboElapsedMs == that.turboElapsedMs;
    }

    @Override
    public final int hashCode() {
        // The sample count is not a field; a constant hash of 10 is added, so it never tells
        // instances apart and the hash depends only on the six measurements.
        return Integer.hashCode(10) + HashAndStringHelpers.combineLongHash(HashAndStringHelpers.combineFloatHash(this.turboSavingRatio, HashAndStringHelpers.combineFloatHash(this.turboMbPerSec, HashAndStringHelpers.combineLongHash(HashAndStringHelpers.combineFloatHash(this.mozJpegSavingRatio, Float.hashCode(this.mozJpegMbPerSec) * 31, 31), 31, this.mozJpegElapsedMs), 31), 31), 31, this.turboElapsedMs);
    }

    @Override
    public final java.lang.String toString() {
        StringBuilder sb = new StringBuilder("DualBenchmarkResult(mozJpegMbPerSec=");
        sb.append(this.mozJpegMbPerSec);
        sb.append(", mozJpegSavingRatio=");
        sb.append(this.mozJpegSavingRatio);
        sb.append(", mozJpegElapsedMs=");
        sb.append(this.mozJpegElapsedMs);
        sb.append(", turboMbPerSec=");
        sb.append(this.turboMbPerSec);
        sb.append(", turboSavingRatio=");
        sb.append(this.turboSavingRatio);
        sb.append(", turboElapsedMs=");
        sb.append(this.turboElapsedMs);
        // The printed sample count is the literal 10 and is not read from any field, so every
        // instance prints the same value.
        sb.append(", sampleImagesCount=10)");
        return sb.toString();
    }
}
