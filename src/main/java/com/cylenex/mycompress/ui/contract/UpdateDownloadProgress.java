/*
 * Reports the progress of an update download as a fraction plus downloaded and total byte counts,
 * as an immutable value with field-by-field equality.
 */
package com.cylenex.mycompress.ui.contract;

import com.cylenex.mycompress.HashAndStringHelpers;

public final class UpdateDownloadProgress {
    public final float fraction;
    public final long totalBytes;
    public final long downloadedBytes;

    /**
     * Takes the fraction first, then downloaded and total bytes. The fraction is stored as given
     * and not computed, so for 25 of 100 bytes the caller passes 0.25f alongside the byte counts.
     */
    public UpdateDownloadProgress(float fraction, long downloadedBytes, long totalBytes) {
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.fraction = fraction;
    }

    @Override
    public final boolean equals(java.lang.Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UpdateDownloadProgress)) {
            return false;
        }
        UpdateDownloadProgress that = (UpdateDownloadProgress) other;
        if (this.downloadedBytes != that.downloadedBytes) {
            return false;
        }
        if (this.totalBytes != that.totalBytes) {
            return false;
        }
        // Float.compare makes two NaN fractions equal and separates 0.0f from -0.0f, which matches
        // the Float.hashCode used in hashCode.
        return Float.compare(this.fraction, that.fraction) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.fraction) + HashAndStringHelpers.combineLongHash(Long.hashCode(this.downloadedBytes) * 31, 31, this.totalBytes);
    }

    @Override
    public final java.lang.String toString() {
        StringBuilder sb = new StringBuilder("UpdateDownloadProgress(downloadedBytes=");
        sb.append(this.downloadedBytes);
        sb.append(", totalBytes=");
        sb.append(this.totalBytes);
        sb.append(", fraction=");
        sb.append(this.fraction);
        sb.append(")");
        return sb.toString();
    }
}
