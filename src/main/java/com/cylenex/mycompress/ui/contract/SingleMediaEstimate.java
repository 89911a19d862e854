/*
 * Holds a predicted before and after size for one media file, with the bytes and percentage saved,
 * as an immutable value with field-by-field equality.
 */
package com.cylenex.mycompress.ui.contract;

import com.cylenex.mycompress.HashAndStringHelpers;

public final class SingleMediaEstimate {
    public final long afterBytes;
    public final long beforeBytes;
    public final long savedBytes;
    public final int savedPercent;

    /**
     * savedBytes and savedPercent are stored as passed and not derived here; to match 1000 bytes
     * before and 400 after, the caller supplies 600 and 60.
     */
    public SingleMediaEstimate(long beforeBytes, long afterBytes, long savedBytes, int savedPercent) {
        this.beforeBytes = beforeBytes;
        this.afterBytes = afterBytes;
        this.savedBytes = savedBytes;
        this.savedPercent = savedPercent;
    }

    @Override
    public final boolean equals(java.lang.Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SingleMediaEstimate)) {
            return false;
        }
        SingleMediaEstimate that = (SingleMediaEstimate) other;
        // Checks the before, after and saved sizes in that order, then the percentage; the first
        // mismatch returns false.
        if (this.beforeBytes != that.beforeBytes) {
            return false;
        }
        if (this.afterBytes != that.afterBytes) {
            return false;
        }
        if (this.savedBytes != that.savedBytes) {
            return false;
        }
        return this.savedPercent == that.savedPercent;
    }

    @Override
    public final int hashCode() {
        // Mixes the three long fields and the percentage, which are the same fields that equals
        // compares.
        return Integer.hashCode(this.savedPercent) + HashAndStringHelpers.combineLongHash(HashAndStringHelpers.combineLongHash(Long.hashCode(this.beforeBytes) * 31, 31, this.afterBytes), 31, this.savedBytes);
    }

    @Override
    public final java.lang.String toString() {
        StringBuilder sb = new StringBuilder("SingleMediaEstimate(beforeBytes=");
        sb.append(this.beforeBytes);
        sb.append(", afterBytes=");
        sb.append(this.afterBytes);
        sb.append(", savedBytes=");
        sb.append(this.savedBytes);
        sb.append(", savedPercent=");
        return HashAndStringHelpers.appendIntAndString(sb, this.savedPercent, ")");
    }
}
