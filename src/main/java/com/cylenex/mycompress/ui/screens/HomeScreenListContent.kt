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
/**
 * Runs whenever the list content is rebuilt; the order of the item calls here is the order
 * shown on screen.
 */
internal fun LazyListScope.homeScreenItems(
    availableUpdate: UpdateReleaseInfo?,
    state: MyCompressUiState,
    onUpdateNow: () -> Unit,
    onDismissUpdate: () -> Unit,
    onBatchStripAction: () -> Unit,
    onBatchAndCompressAction: () -> Unit,
    onBatchStripSecondAction: () -> Unit,
    onBatchStripThirdAction: () -> Unit,
    onBatchStripFourthAction: () -> Unit,
    onCompressAction: () -> Unit,
    onCompressSecondAction: () -> Unit,
    onCompressThirdAction: () -> Unit,
    onAutoCompressAction: () -> Unit,
    onAutoCompressSecondAction: () -> Unit,
    onBenchmarkAction: () -> Unit
) {
    val info = availableUpdate
    // A null release info drops the update card entirely rather than showing an empty one.
    if (info != null) {
        val updateCard = HomeScreenItemContent1(info, state, onUpdateNow, onDismissUpdate, 0)
        // Keys must be unique within the lazy list, and the content type lets items of the
        // same kind reuse each other's compositions.
        item("update_available_card", "update_card") { updateCard() }
    }
    item("compact_stats_header", "stats_card") { CompactStatsHeaderCard(state.savedTotals, state.storageOverview) }
    // Example: with an update and at least one file the list has six items, while with neither
    // it has four.
    if (!state.files.isEmpty()) {
        item(
            "compact_batch_strip", "batch_status_card",
            batchStatusItemContent(
                state, onBatchStripAction, onBatchAndCompressAction, onBatchStripSecondAction,
                onBatchStripThirdAction, onBatchStripFourthAction
            )
        )
    }
    // onBatchAndCompressAction is passed here as well as to the batch strip, so both cards
    // trigger the same callback.
    item("primary_compress_hero", "compress_actions_card") {
        HomeScreenPrimaryActions(state, onCompressAction, onCompressSecondAction, onCompressThirdAction, onBatchAndCompressAction)
    }
    item("auto_compress_section", "auto_compress_card") {
        HomeScreenSection(state, onAutoCompressAction, onAutoCompressSecondAction, 0)()
    }
    item("speed_benchmark_section", "benchmark_card") { HomeBenchmarkItem(state, onBenchmarkAction) }
}
