/*
 * Folds each batch progress report into the UI state, skipping any report that fails
 * safeForLiveUi.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.collectBatchProgress() {
    batchGateway.getBatchProgress().collect { progress ->
        if (!progress.safeForLiveUi()) return@collect
        // Values are clamped, so a progress of 1.2 shows as 1.0 and a count of -1 as 0; a skipped
        // report leaves the previous fields as they were.
        updateState {
            it.copy(
                compressionProgress = progress.progress.coerceIn(0f, 1f),
                compressionFileName = progress.fileName,
                compressionFilesCompleted = progress.completedFiles.coerceAtLeast(0),
                compressionFilesTotal = progress.totalFiles.coerceAtLeast(0),
                compressionOriginalBytes = progress.originalBytes.coerceAtLeast(0L),
                compressionCompressedBytes = progress.compressedBytes.coerceAtLeast(0L)
            )
        }
    }
}
