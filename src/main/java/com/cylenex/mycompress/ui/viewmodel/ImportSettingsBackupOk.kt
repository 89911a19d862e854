/*
 * Reads backup JSON from the supplied source and applies it; a null read counts as failure and the
 * gateway is never called.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.importSettingsBackupOk(readJsonFromSource: suspend () -> String?): Boolean {
    val json = readJsonFromSource() ?: return false
    return settingsGateway.importBackupJson(json)
}
