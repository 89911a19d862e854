/*
 * Copies each recent-history list from storageGateway into _historyItems, replacing the previous
 * one.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.collectRecentHistory() {
    storageGateway.getRecentHistory().collect { history ->
        _historyItems.value = history
    }
}
