/*
 * Captures a batch's run state, its files, its completed and actionable counts, and the bytes
 * saved at one moment.
 */
package com.cylenex.mycompress.ui.contract

data class BatchProgressSnapshot(
    val runState: BatchRunState,
    val files: List<CompressFileItem>,
    val completedCount: Int,
    val totalActionableCount: Int,
    val batchSavedBytes: Long,
) {
    /**
     * Gives an idle batch with no files and zero counts.
     */
    constructor() : this(
        runState = BatchRunState.IDLE,
        files = emptyList(),
        completedCount = 0,
        totalActionableCount = 0,
        batchSavedBytes = 0L,
    )
}
