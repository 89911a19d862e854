/*
 * Lists the states of a per-file job, each paired with the short label text shown for it.
 */
package com.cylenex.mycompress.ui.contract;

public enum FileJobStatus {
    QUEUED("Queued"),
    RUNNING("Compressing"),
    DONE("Saved"),
    FAILED("Failed · Kept"),
    SKIPPED("Skipped");

    public final String label;

    FileJobStatus(String label) {
        this.label = label;
    }
}
