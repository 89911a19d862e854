/*
 * Aggregates saved bytes overall and for the image, video and archive categories, plus the number
 * of compressed files, as an immutable value with field-by-field equality.
 */
package com.cylenex.mycompress.ui.contract;

import com.cylenex.mycompress.HashAndStringHelpers;

public final class SavedTotals {
    public final long archiveSavedBytes;
    public final long imageSavedBytes;
    public final long totalSavedBytes;
    public final int totalCompressedFiles;
    public final long videoSavedBytes;

    /**
     * totalSavedBytes is taken as given and never recomputed from the category values. The
     * constructor performs no checks, so whether the parts add up to the total is left to callers.
     */
    public SavedTotals(long totalSavedBytes, long imageSavedBytes, long videoSavedBytes, long archiveSavedBytes, int totalCompressedFiles) {
        this.totalSavedBytes = totalSavedBytes;
        this.imageSavedBytes = imageSavedBytes;
        this.videoSavedBytes = videoSavedBytes;
        this.archiveSavedBytes = archiveSavedBytes;
        this.totalCompressedFiles = totalCompressedFiles;
    }

    @Override
    public final boolean equals(java.lang.Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SavedTotals)) {
            return false;
        }
        SavedTotals that = (SavedTotals) other;
        // Compares the total first, then image, video and archive bytes, then the file count; the
        // first difference returns false at once.
        if (this.totalSavedBytes != that.totalSavedBytes) {
            return false;
        }
        if (this.imageSavedBytes != that.imageSavedBytes) {
            return false;
        }
        if (this.videoSavedBytes != that.videoSavedBytes) {
            return false;
        }
        if (this.archiveSavedBytes != that.archiveSavedBytes) {
            return false;
        }
        return this.totalCompressedFiles == that.totalCompressedFiles;
    }

    @Override
    public final int hashCode() {
        // Combines all five fields that equals compares, starting from the total, so equal
        // instances always hash alike.
        return Integer.hashCode(this.totalCompressedFiles) + HashAndStringHelpers.combineLongHash(HashAndStringHelpers.combineLongHash(HashAndStringHelpers.combineLongHash(Long.hashCode(this.totalSavedBytes) * 31, 31, this.imageSavedBytes), 31, this.videoSavedBytes), 31, this.archiveSavedBytes);
    }

    @Override
    public final java.lang.String toString() {
        // Prints the fields in constructor order: total, image, video, archive, then the file
        // count.
        StringBuilder sb = new StringBuilder("SavedTotals(totalSavedBytes=");
        sb.append(this.totalSavedBytes);
        sb.append(", imageSavedBytes=");
        sb.append(this.imageSavedBytes);
        sb.append(", videoSavedBytes=");
        sb.append(this.videoSavedBytes);
        sb.append(", archiveSavedBytes=");
        sb.append(this.archiveSavedBytes);
        sb.append(", totalCompressedFiles=");
        return HashAndStringHelpers.appendIntAndString(sb, this.totalCompressedFiles, ")");
    }
}
