/*
 * Feeds gateway flow values into the view model's UI state and one-off events. Each instance casts
 * incoming items to the type for its classId and merges them into _uiState with update, copying
 * only the fields that changed. Settings values also drive two once-per-view-model decisions kept
 * in flags on the model: seeding job options and deciding on a launch update check. A completed
 * batch triggers a storage stats refresh, and delete-consent senders become UI events.
 */
package com.cylenex.mycompress.ui.viewmodel

import android.content.IntentSender
import androidx.lifecycle.viewModelScope
import com.cylenex.mycompress.ui.contract.BatchProgressSnapshot
import com.cylenex.mycompress.ui.contract.BatchRunState
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.HistoryLogItem
import com.cylenex.mycompress.ui.contract.MyCompressUiEvent
import com.cylenex.mycompress.ui.contract.SavedTotals
import com.cylenex.mycompress.ui.contract.TrashItem
import com.cylenex.mycompress.ui.contract.WatchedFolderItem
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// One collector per gateway flow; classId selects which flow's values are handled.
internal class ObserveGatewaysCollector(
    private val model: MyCompressViewModel,
    private val classId: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(item: Any?) {
        when (classId) {
            0 -> {
                val totals = item as SavedTotals
                // Returns the same state object when totals are equal, so no new state is built.
                model._uiState.update { state ->
                    if (state.savedTotals == totals) state else state.copy(savedTotals = totals)
                }
            }
            1 -> {
                val history = item as List<HistoryLogItem>
                model._uiState.update { state ->
                    if (state.recentHistory == history) state else state.copy(recentHistory = history)
                }
            }
            2 -> {
                val settings = item as CompressSettings
                model._uiState.update { state ->
                    val shouldInitializeJobOptions = !model.hasInitializedJobFromSettings && state.batchState == BatchRunState.IDLE
                    val currentOptions = if (shouldInitializeJobOptions) {
                        model.hasInitializedJobFromSettings = true
                        settings.toJobOptions()
                    } else {
                        state.jobOptions
                    }
                    if (state.settings == settings && state.jobOptions == currentOptions) state else state.copy(
                        settings = settings,
                        jobOptions = currentOptions,
                    )
                }
                // Launch update evaluation happens on the first settings value only, whether or
                // not a check is started.
                // Waits for the first stored settings value instead of trusting initialSettings, so a saved
                // opt-out of update checks is respected.
                if (!model.hasEvaluatedLaunchUpdateCheck) {
                    model.hasEvaluatedLaunchUpdateCheck = true
                    if (settings.checkUpdatesEnabled) {
                        val now = System.currentTimeMillis()
                        val last = settings.lastUpdateCheckEpochMillis
                        // For example, a last check 7 hours ago gives an age of 25,200,000,
                        // outside the window, so a check launches; 2 hours ago gives 7,200,000 and
                        // nothing runs.
                        val age = now - last
                        // Silent check runs when never checked, clock went backwards, or 6 hours have passed.
                        if (last <= 0L || age !in 0L until 21_600_000L) {
                            // Launched separately so the 1.4 s delay and the check do not block
                            // this collector.
                            model.viewModelScope.launch(model.vmErrorHandler) { model.maybeRunSilentLaunchUpdateCheck() }
                        }
                    }
                }
            }
            3 -> {
                val progress = item as BatchProgressSnapshot
                model._uiState.update {
                    it.copy(
                        batchState = progress.runState,
                        files = progress.files,
                        completedCount = progress.completedCount,
                        totalActionableCount = progress.totalActionableCount,
                        batchSavedBytes = progress.batchSavedBytes,
                    )
                }
                // Storage stats are refreshed without a loader once a batch completes, after the
                // progress has been written to state.
                if (progress.runState == BatchRunState.COMPLETED) {
                    model.refreshStorageStats(force = false)
                }
            }
            4 -> {
                val sender = item as IntentSender
                model._uiEvents.tryEmit(MyCompressUiEvent.RequestSystemDeleteConsent(sender))
            }
            5 -> {
                val trash = item as List<TrashItem>
                model._uiState.update { it.copy(trashItems = trash) }
            }
            else -> {
                val folders = item as List<WatchedFolderItem>
                model._uiState.update { it.copy(watchedFolders = folders) }
            }
        }
    }
}
