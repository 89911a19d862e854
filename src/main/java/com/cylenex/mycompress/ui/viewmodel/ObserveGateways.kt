/*
 * Collects saved storage totals into UI state through the classId 0 collector for as long as the
 * flow emits.
 */
package com.cylenex.mycompress.ui.viewmodel

suspend fun MyCompressViewModel.observeGateways() {
    storageGateway.savedTotals.collect(ObserveGatewaysCollector(this, 0))
}
