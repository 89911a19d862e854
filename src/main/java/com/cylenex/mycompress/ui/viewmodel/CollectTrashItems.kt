/*
 * Replaces the UI state's trash items with each list the trash gateway emits.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.collectTrashItems() {
    trashGateway.trashItems.collect(ObserveGatewaysCollector(this, 5))
}
