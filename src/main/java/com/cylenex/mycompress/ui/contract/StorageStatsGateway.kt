/*
 * Provides storage statistics: saved totals and recent history as observed flows, a one-shot
 * device storage overview and media sample, and a call to clear the history.
 */
package com.cylenex.mycompress.ui.contract

import kotlinx.coroutines.flow.Flow

interface StorageStatsGateway {
    suspend fun clearCompressionHistory()

    val recentHistory: Flow<List<HistoryLogItem>>

    val savedTotals: Flow<SavedTotals>

    suspend fun getDeviceStorageOverview(): StorageOverview

    suspend fun sampleDeviceMediaStats(): MediaSampleStats
}
