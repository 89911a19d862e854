/*
 * Exposes compression settings as an observed flow and replaces them with a suspending update. It
 * also exports the settings to a JSON backup string and imports them from one.
 */
package com.cylenex.mycompress.ui.contract;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface SettingsGateway {
    Flow<CompressSettings> getSettings();

    Object updateSettings(CompressSettings settings, Continuation<? super Unit> continuation);

    Object exportBackupJson(Continuation continuation);

    Object importBackupJson(String json, Continuation continuation);
}
