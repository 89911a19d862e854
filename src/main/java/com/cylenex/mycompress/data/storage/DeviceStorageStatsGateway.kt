/*
 * Storage statistics for the storage screen: saved totals and recent history mapped from the
 * history table, the device's storage overview, a sample of its media sizes, and clearing the
 * history. Each one-shot job is its own class in this package and reads what it needs from here.
 * The two flow mappings are those of MappingFlowCollector's variants 2 and 3.
 */
package com.cylenex.mycompress.data.storage

import android.content.Context
import com.cylenex.mycompress.data.db.MyCompressDao
import com.cylenex.mycompress.ui.contract.HistoryLogItem
import com.cylenex.mycompress.ui.contract.MediaKind
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.SavedTotals
import com.cylenex.mycompress.ui.contract.StorageOverview
import com.cylenex.mycompress.ui.contract.StorageStatsGateway
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class DeviceStorageStatsGateway(
    val context: Context?,
    val dao: MyCompressDao,
) : StorageStatsGateway {
    /** Unknown stored kinds fall back to IMAGE. */
    override val recentHistory: Flow<List<HistoryLogItem>> = dao.observeRecentHistory().map { entities ->
        entities.map {
            val kind = runCatching { MediaKind.valueOf(it.mediaKind) }.getOrDefault(MediaKind.IMAGE)
            HistoryLogItem(it.id, it.fileName, it.outputUri, it.mimeType, kind, it.engineUsed, it.originalBytes, it.compressedBytes, it.savedBytes, it.completedAtMillis)
        }
    }

    /** Null byte totals become 0. */
    override val savedTotals: Flow<SavedTotals> = dao.observeSavedTotals().map {
        SavedTotals(it.totalSavedBytes ?: 0L, it.imageSavedBytes ?: 0L, it.videoSavedBytes ?: 0L, it.archiveSavedBytes ?: 0L, it.totalCompressedFiles)
    }

    override suspend fun clearCompressionHistory() = ClearCompressionHistory(this)()

    override suspend fun getDeviceStorageOverview(): StorageOverview = DeviceStorageOverviewLoader()()

    override suspend fun sampleDeviceMediaStats(): MediaSampleStats = DeviceMediaStatsSampler(this)()
}
