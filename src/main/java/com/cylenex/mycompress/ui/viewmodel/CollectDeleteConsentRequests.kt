/*
 * Turns each delete-consent request into a RequestSystemDeleteConsent event through the classId 4
 * collector.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.collectDeleteConsentRequests() {
    batchGateway.deleteConsentRequests.collect(ObserveGatewaysCollector(this, 4))
}
