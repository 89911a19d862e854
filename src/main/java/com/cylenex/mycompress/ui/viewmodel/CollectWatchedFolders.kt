/*
 * Keeps the UI state's watched folders equal to the latest emitted list of watched folders.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.collectWatchedFolders() {
    autoCompressGateway.watchedFolders.collect(ObserveGatewaysCollector(this, 6))
}
