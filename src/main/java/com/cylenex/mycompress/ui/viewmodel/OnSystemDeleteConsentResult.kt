/*
 * Passes system delete consent to the batch gateway, discarding any failure.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.forwardSystemDeleteConsentResult(granted: Boolean) {
    runCatching { batchGateway.onSystemDeleteConsentResult(granted) }
}
