/*
 * Publishes each settings emission to the UI state through the classId 2 collector, which also
 * seeds the job options and decides on the launch update check.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.collectSettings() {
    settingsGateway.settings.collect(ObserveGatewaysCollector(this, 2))
}
