/*
 * Fetches backup JSON from the settings gateway and returns whether the supplied writer stored it.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.exportSettingsBackupOk(
    writeJsonToDestination: suspend (String) -> Boolean,
): Boolean {
    val json = settingsGateway.exportBackupJson()
    return writeJsonToDestination(json)
}
