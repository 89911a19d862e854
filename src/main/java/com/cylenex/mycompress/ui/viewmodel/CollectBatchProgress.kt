/*
 * Folds each batch progress report into the UI state through the classId 3 collector, which
 * refreshes the storage stats once a batch completes.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.collectBatchProgress() {
    batchGateway.batchProgress.collect(ObserveGatewaysCollector(this, 3))
}
