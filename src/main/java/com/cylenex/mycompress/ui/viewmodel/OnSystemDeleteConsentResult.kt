/*
 * Passes system delete consent to the batch gateway, discarding any failure.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.onSystemDeleteConsentResult(granted: Boolean) {
    runCatching { batchGateway.onSystemDeleteConsentResult(granted) }
}
