/*
 * Maps upstream flow values into the types that downstream collectors expect, with one collector
 * class covering four mappings chosen by `variant`. Variant 0 takes the theme fields from the UI
 * state. Variant 1 unwraps a DataStore state. Variant 2 turns a totals projection into
 * SavedTotals. Any other variant turns history entities into list items. Each branch casts `value`
 * unchecked, so the variant must match the upstream element type or a ClassCastException is
 * thrown. The file-level suppression lets this file reference DataStore's non-public state
 * classes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.cylenex.mycompress

import androidx.datastore.core.Data
import androidx.datastore.core.Final
import androidx.datastore.core.ReadException
import androidx.datastore.core.UnInitialized
import com.cylenex.mycompress.data.db.CompressionHistoryEntity
import com.cylenex.mycompress.data.db.SavedTotalsProjection
import com.cylenex.mycompress.data.storage.DeviceStorageStatsGateway
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.HistoryLogItem
import com.cylenex.mycompress.ui.contract.MediaKind
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.SavedTotals
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector shared by several mapped flows; [variant] selects which mapping is applied
 * before the value is passed on to [downstream].
 */
class MappingFlowCollector(
    @JvmField val downstream: FlowCollector<Any?>,
    @JvmField val variant: Int,
) : FlowCollector<Any?> {

    /**
     * Always selects variant 3, which reaches the `else` branch and so applies the history-list
     * mapping.
     */
    constructor(collector: FlowCollector<Any?>, repo: DeviceStorageStatsGateway) : this(collector, 3)

    override suspend fun emit(value: Any?) {
        when (variant) {
            0 -> {
                val state = value as MyCompressUiState
                val settings: CompressSettings = state.settings
                // Only the theme mode and effective accent colour go downstream, so theme
                // consumers see changes to just these two settings.
                downstream.emit(ThemeUiSlice(settings.themeMode, settings.effectiveAccentArgb))
            }
            1 -> {
                val state = value as androidx.datastore.core.State<*>
                // A read failure is rethrown and ends the collection instead of emitting a value.
                if (state is ReadException<*>) {
                    throw state.readException
                }
                // Only Data carries a value. Final or UnInitialized throw IllegalStateException,
                // and any other state throws NoWhenBranchMatchedException.
                if (state !is Data<*>) {
                    if (state is Final<*> || state is UnInitialized) {
                        throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    }
                    throw NoWhenBranchMatchedException()
                }
                downstream.emit(state.value)
            }
            2 -> {
                val projection = value as SavedTotalsProjection
                // Null byte totals become 0L, so a projection with a null imageSavedBytes yields 0
                // for images. totalCompressedFiles is passed through unchanged.
                val totals = SavedTotals(
                    projection.totalSavedBytes ?: 0L,
                    projection.imageSavedBytes ?: 0L,
                    projection.videoSavedBytes ?: 0L,
                    projection.archiveSavedBytes ?: 0L,
                    projection.totalCompressedFiles,
                )
                downstream.emit(totals)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val entities = value as List<CompressionHistoryEntity>
                val items = entities.map { entity ->
                    // Unknown stored kinds fall back to IMAGE.
                    val kind = runCatching { MediaKind.valueOf(entity.mediaKind) }.getOrDefault(MediaKind.IMAGE)
                    // Fields are positional, and four neighbouring Long values could be swapped
                    // without any compile error.
                    HistoryLogItem(
                        entity.id,
                        entity.fileName,
                        entity.outputUri,
                        entity.mimeType,
                        kind,
                        entity.engineUsed,
                        entity.originalBytes,
                        entity.compressedBytes,
                        entity.savedBytes,
                        entity.completedAtMillis,
                    )
                }
                // Each upstream list produces one emitted list in the same order, and an empty
                // list emits an empty list.
                downstream.emit(items)
            }
        }
    }
}
