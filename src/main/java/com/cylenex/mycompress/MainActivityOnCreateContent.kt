/*
 * Builds the activity's Compose root: a full-size Box that hosts the navigation graph, with the
 * launch splash drawn over it on a fresh start. The picker and settings-backup callbacks come in
 * through the constructor. The open, share, report, permission and install actions are bound here
 * as references to the activity's own methods. All of them are handed to MyCompressNavHost
 * together with the activity's view model, so `invoke` must run inside composition.
 */
package com.cylenex.mycompress

import android.os.Bundle
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import com.cylenex.mycompress.ui.components.LaunchSquashSplash
import com.cylenex.mycompress.ui.navigation.MyCompressNavHost
import com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel

class MainActivityOnCreateContent(
    private val savedInstanceState: Bundle?,
    private val activity: MainActivity,
    private val onPickPhotosAndVideos: () -> Unit,
    private val onPickAnyFiles: () -> Unit,
    private val onPickFolderForBatch: () -> Unit,
    private val onPickAutoCompressFolder: () -> Unit,
    private val onPickOutputBaseFolder: () -> Unit,
    private val onOpenCompressedFolder: (String?, String?, String?) -> Unit,
    private val onExportSettingsBackup: () -> Unit,
    private val onImportSettingsBackup: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The flag starts true only on a fresh launch, when no saved state exists. Because
        // rememberSaveable keeps the flag, a splash that has been dismissed stays hidden after
        // rotation or other recreation: first launch gives true, the splash callback sets it to
        // false, and recreation restores false.
        val showSplash = rememberSaveable { mutableStateOf(savedInstanceState == null) }
        Box(Modifier.fillMaxSize()) {
            val viewModel: MyCompressViewModel = activity.viewModel
            val onOpenCompressedFile = activity::openCompressedFileSafely
            val onShareCompressedFile = activity::shareCompressedFileSafely
            val onShareMultipleCompressedFiles = activity::shareMultipleCompressedFilesSafely
            val onGroupReport = activity::shareCrashLogsSafely
            val onRequestBatteryExemption = activity::requestBatteryExemptionSafely
            val onRequestNotification = activity::requestNotificationPermissionIfNeeded
            val onLaunchDeleteConsent = activity::launchDeleteConsentSafely
            val onPrepareInstall: (String) -> Unit = { uri -> activity.installVerifiedUpdateApkSafely(uri) }
            // Arguments are positional, so their order must match MyCompressNavHost's parameter
            // list. Swapping two `() -> Unit` callbacks would still compile but would wire the
            // wrong action to a control.
            MyCompressNavHost(viewModel, null, onPickPhotosAndVideos, onPickAnyFiles, onPickFolderForBatch, onPickAutoCompressFolder, onPickOutputBaseFolder, onOpenCompressedFolder, onExportSettingsBackup, onImportSettingsBackup, onOpenCompressedFile, onShareCompressedFile, onShareMultipleCompressedFiles, onGroupReport, onRequestBatteryExemption, onRequestNotification, onLaunchDeleteConsent, onPrepareInstall, null)
            // The splash is emitted after the nav host inside the same Box, so it stacks on top of
            // the app until it is dismissed.
            if (showSplash.value) {
                // The splash's finish callback clears the saved flag, which removes the overlay on
                // the next recomposition.
                LaunchSquashSplash({ showSplash.value = false })
            }
        }
    }
}
