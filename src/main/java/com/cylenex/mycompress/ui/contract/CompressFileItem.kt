/*
 * Describes one file in a compression batch: its source and output locations, media kind, sizes,
 * job status and progress percent, with saved bytes derived from the sizes.
 */
package com.cylenex.mycompress.ui.contract

data class CompressFileItem(
    val id: String,
    val uriString: String,
    val parentTreeUriString: String?,
    val name: String,
    val mimeType: String,
    val kind: MediaKind,
    val originalSizeBytes: Long,
    val status: FileJobStatus,
    val compressedSizeBytes: Long?,
    val outputUriString: String?,
    val statusNote: String?,
    val resolutionLabel: String?,
    val contentFingerprint: String?,
    val duplicateOfName: String?,
    val durationMillis: Long?,
    val progressPercent: Int,
) {
    /**
     * Counts savings only for a DONE file whose compressed size is known and smaller. For example,
     * an original of 1000 and a compressed size of 400 gives 600.
     */
    val savedBytes: Long
        get() =
            if (status == FileJobStatus.DONE && compressedSizeBytes != null && compressedSizeBytes < originalSizeBytes) {
                (originalSizeBytes - compressedSizeBytes).coerceAtLeast(0L)
            } else {
                // Unfinished files, unknown compressed sizes and outputs no smaller than the
                // original all report zero.
                0L
            }
}
