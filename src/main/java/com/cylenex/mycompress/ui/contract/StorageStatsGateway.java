/*
 * Provides storage statistics: saved totals and recent history as observed flows, a one-shot
 * device storage overview and media sample, and a call to clear the history.
 */
package com.cylenex.mycompress.ui.contract;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface StorageStatsGateway {
    Object clearCompressionHistory(Continuation<? super Unit> continuation);

    Flow getRecentHistory();

    Flow<SavedTotals> getSavedTotals();

    Object getDeviceStorageOverview(Continuation continuation);

    Object sampleDeviceMediaStats(Continuation continuation);
}
