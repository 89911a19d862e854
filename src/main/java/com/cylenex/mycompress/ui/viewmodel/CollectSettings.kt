/*
 * Publishes each settings emission to _settings after passing it through safeForLiveUi.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.collectSettings() {
    settingsGateway.getSettings().collect { settings ->
        _settings.value = settings.safeForLiveUi()
    }
}
