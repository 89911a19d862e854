/*
 * Holds the device's total and free storage bytes as an immutable value; the no-argument
 * constructor yields an overview with both values at zero.
 */
package com.cylenex.mycompress.ui.contract;

public final class StorageOverview {
    public final long freeBytes;
    public final long totalBytes;

    public StorageOverview() {
        this(0L, 0L);
    }

    @Override
    public final boolean equals(java.lang.Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StorageOverview)) {
            return false;
        }
        StorageOverview that = (StorageOverview) other;
        if (this.totalBytes != that.totalBytes) {
            return false;
        }
        return this.freeBytes == that.freeBytes;
    }

    @Override
    public final int hashCode() {
        // Multiplies the total's hash by 31 and adds the free-bytes hash. For a total of 2 and
        // free of 1 this gives 31 * 2 + 1 = 63, because Long.hashCode of a small non-negative
        // value is the value itself.
        return Long.hashCode(this.freeBytes) + (Long.hashCode(this.totalBytes) * 31);
    }

    @Override
    public final java.lang.String toString() {
        StringBuilder sb = new StringBuilder("StorageOverview(totalBytes=");
        sb.append(this.totalBytes);
        sb.append(", freeBytes=");
        sb.append(this.freeBytes);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Takes total before free; both are longs, so swapping them still compiles.
     */
    public StorageOverview(long totalBytes, long freeBytes) {
        this.totalBytes = totalBytes;
        this.freeBytes = freeBytes;
    }
}
