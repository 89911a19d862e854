/*
 * Copies each recent-history list from storageGateway into the UI state through the classId 1
 * collector, replacing the previous one.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.collectRecentHistory() {
    storageGateway.recentHistory.collect(ObserveGatewaysCollector(this, 1))
}
