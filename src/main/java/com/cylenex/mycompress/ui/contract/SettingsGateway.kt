/*
 * Exposes compression settings as an observed flow and replaces them with a suspending update. It
 * also exports the settings to a JSON backup string and imports them from one.
 */
package com.cylenex.mycompress.ui.contract

import kotlinx.coroutines.flow.Flow

interface SettingsGateway {
    val settings: Flow<CompressSettings>

    suspend fun updateSettings(settings: CompressSettings)

    suspend fun exportBackupJson(): String

    suspend fun importBackupJson(rawJson: String): Boolean
}
