/*
 * Sends updated settings to the settings gateway, discarding any failure silently.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.CompressSettings

suspend fun MyCompressViewModel.saveSettings(updated: CompressSettings) {
    runCatching { settingsGateway.updateSettings(updated) }
}
