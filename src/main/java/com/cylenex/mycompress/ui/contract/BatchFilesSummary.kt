/*
 * Holds counts, byte totals, done-output flags and running-progress figures summed over one
 * batch's files. It also keeps an all-zero starting value and a shared slot that pairs a file list
 * with its summary.
 */
package com.cylenex.mycompress.ui.contract

/**
 * Aggregate counts and progress over a batch's file list.
 */
data class BatchFilesSummary(
    val imageCount: Int,
    val videoCount: Int,
    val archiveCandidateCount: Int,
    val duplicateCount: Int,
    val savedDoneCount: Int,
    val skippedAlreadySmallCount: Int,
    val totalSelectedBytes: Long,
    val hasDoneImages: Boolean,
    val hasDoneVideos: Boolean,
    val hasDoneArchives: Boolean,
    val lastDoneOutputUri: String?,
    val doneOutputs: List<Pair<String, String>>,
    val runningCount: Int,
    val runningProgressFractionSum: Float,
    val leadRunningFileName: String?,
    val leadRunningFilePercent: Int,
) {
    companion object {
        /**
         * Every count and sum is zero, every flag is false and both nullable fields are null,
         * which fits a batch with no files.
         */
        val EMPTY = BatchFilesSummary(
            imageCount = 0,
            videoCount = 0,
            archiveCandidateCount = 0,
            duplicateCount = 0,
            savedDoneCount = 0,
            skippedAlreadySmallCount = 0,
            totalSelectedBytes = 0L,
            hasDoneImages = false,
            hasDoneVideos = false,
            hasDoneArchives = false,
            lastDoneOutputUri = null,
            doneOutputs = emptyList(),
            runningCount = 0,
            runningProgressFractionSum = 0f,
            leadRunningFileName = null,
            leadRunningFilePercent = 0,
        )

        @Volatile
        var lastCachedPair: Pair<List<CompressFileItem>, BatchFilesSummary>? = null
    }
}
