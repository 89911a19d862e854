/*
 * Fills the home screen's lazy list in a fixed top-to-bottom order. An update card appears only
 * when availableUpdate is non-null, then a stats header, a batch strip only when state.files is
 * non-empty, and finally the compress, auto-compress and benchmark cards. Each card is an
 * item that reads the ui state plus its callbacks, registered with a key and a content type.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.lazy.LazyListScope

import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.UpdateReleaseInfo

// Builds the items of the home screen's LazyColumn
internal class HomeScreenListContent(
    private val availableUpdate: UpdateReleaseInfo?,
    private val state: MyCompressUiState,
    private val onUpdateNow: () -> Unit,
    private val onDismissUpdate: () -> Unit,
    private val onBatchStripAction: () -> Unit,
    private val onBatchAndCompressAction: () -> Unit,
    private val onBatchStripSecondAction: () -> Unit,
    private val onBatchStripThirdAction: () -> Unit,
    private val onBatchStripFourthAction: () -> Unit,
    private val onCompressAction: () -> Unit,
    private val onCompressSecondAction: () -> Unit,
    private val onCompressThirdAction: () -> Unit,
    private val onAutoCompressAction: () -> Unit,
    private val onAutoCompressSecondAction: () -> Unit,
    private val onBenchmarkAction: () -> Unit
) : (LazyListScope) -> Unit {
    /**
     * Runs whenever the list content is rebuilt; the order of the item calls here is the order
     * shown on screen.
     */
    override fun invoke(content: LazyListScope) {
        // A null release info drops the update card entirely rather than showing an empty one.
        if (availableUpdate != null) {
            val updateCard = UpdateOrOverviewItem(availableUpdate, state, onUpdateNow, onDismissUpdate, 0)
            // Keys must be unique within the lazy list, and the content type lets items of the
            // same kind reuse each other's compositions.
            content.item("update_available_card", "update_card") { updateCard() }
        }
        content.item("compact_stats_header", "stats_card") { CompactStatsHeaderCard(state.savedTotals, state.storageOverview) }
        // Example: with an update and at least one file the list has six items, while with neither
        // it has four.
        if (!state.files.isEmpty()) {
            content.item(
                "compact_batch_strip", "batch_status_card",
                batchStatusItemContent(
                    state, onBatchStripAction, onBatchAndCompressAction, onBatchStripSecondAction,
                    onBatchStripThirdAction, onBatchStripFourthAction
                )
            )
        }
        // onBatchAndCompressAction is passed here as well as to the batch strip, so both cards
        // trigger the same callback.
        content.item("primary_compress_hero", "compress_actions_card") {
            HomeScreenPrimaryActions(state, onCompressAction, onCompressSecondAction, onCompressThirdAction, onBatchAndCompressAction)
        }
        content.item("auto_compress_section", "auto_compress_card") {
            HomeScreenSection(state, onAutoCompressAction, onAutoCompressSecondAction, 0)()
        }
        content.item("speed_benchmark_section", "benchmark_card") { HomeBenchmarkItem(state, onBenchmarkAction) }
    }
}
