/*
 * Reads the device storage overview into the UI state, substituting a default StorageOverview when
 * the read throws.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.StorageOverview

import kotlinx.coroutines.flow.update

internal suspend fun MyCompressViewModel.loadStorageStats(forceNative: Boolean) {
    val overview =
        runCatching { storageGateway.getDeviceStorageOverview() }
            .getOrElse { _: Throwable ->
                StorageOverview()
            }
    // Returns the existing state when the overview is equal, so no new object is built.
    _uiState.update { state ->
        if (state.storageOverview != overview) {
            state.copy(storageOverview = overview)
        } else {
            state
        }
    }
}
