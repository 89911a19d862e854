/*
 * Stores each delete-consent request that passes safeForLiveUi as a string in pendingDeleteIntent;
 * later requests overwrite earlier ones.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.collectDeleteConsentRequests() {
    batchGateway.getDeleteConsentRequests().collect { requestId ->
        if (!requestId.safeForLiveUi()) return@collect
        updateState { state ->
            state.copy(pendingDeleteIntent = requestId.toString())
        }
    }
}
