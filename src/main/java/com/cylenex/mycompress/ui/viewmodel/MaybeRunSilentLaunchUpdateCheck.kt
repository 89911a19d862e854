/*
 * Waits 1.4 s, then runs a non-manual update check only if checks are still enabled.
 */
package com.cylenex.mycompress.ui.viewmodel

import kotlinx.coroutines.delay

suspend fun MyCompressViewModel.maybeRunSilentLaunchUpdateCheck() {
    delay(1400)
    if (_uiState.value.settings.checkUpdatesEnabled) {
        performUpdateCheck(manual = false)
    }
}
