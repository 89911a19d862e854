/*
 * Sends updated settings to the settings gateway; a failure or cancellation reaches the caller.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.CompressSettings

suspend fun MyCompressViewModel.saveSettings(updated: CompressSettings) {
    settingsGateway.updateSettings(updated)
}
