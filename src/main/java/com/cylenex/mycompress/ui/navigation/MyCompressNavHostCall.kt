/*
 * Holds the view model, the UI state, the callbacks and the navigation controller, and renders
 * `MyCompressNavHost` with them when invoked. Because `invoke` is an operator, an instance can be
 * called like a function, but only from composable code. The instance holds a single
 * `MyCompressUiState` value, so any other state needs a new instance to be shown.
 */
package com.cylenex.mycompress.ui.navigation

import android.content.IntentSender
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel

class MyCompressNavHostCall(
    val viewModel: MyCompressViewModel,
    val uiState: MyCompressUiState,
    val onPickPhotosAndVideos: () -> Unit,
    val onPickAnyFiles: () -> Unit,
    val onPickFolderForBatch: () -> Unit,
    val onPickAutoCompressFolder: () -> Unit,
    val onPickOutputBaseFolder: () -> Unit,
    val onOpenCompressedFolder: (String?, String?, String?) -> Unit,
    val onExportSettingsBackup: () -> Unit,
    val onImportSettingsBackup: () -> Unit,
    val onOpenCompressedFile: (String, String) -> Unit,
    val onShareCompressedFile: (String, String) -> Unit,
    val onShareMultipleCompressedFiles: (List<Pair<String, String>>) -> Unit,
    val onShareCrashLogs: (String) -> Unit,
    val onRequestBatteryOptimizationExemption: () -> Unit,
    val onRequestNotificationPermission: () -> Unit,
    val onLaunchDeleteConsent: (IntentSender) -> Unit,
    val onInstallUpdateApk: (String) -> Unit,
    val navController: NavHostController,
) {
    @Composable
    operator fun invoke() {
        // Arguments are passed by position in field order, so reordering the fields or the
        // parameters changes which value fills which slot. The compiler catches this only where
        // the types differ, and many of the callbacks share the type `() -> Unit`.
        MyCompressNavHost(
            viewModel,
            uiState,
            onPickPhotosAndVideos,
            onPickAnyFiles,
            onPickFolderForBatch,
            onPickAutoCompressFolder,
            onPickOutputBaseFolder,
            onOpenCompressedFolder,
            onExportSettingsBackup,
            onImportSettingsBackup,
            onOpenCompressedFile,
            onShareCompressedFile,
            onShareMultipleCompressedFiles,
            onShareCrashLogs,
            onRequestBatteryOptimizationExemption,
            onRequestNotificationPermission,
            onLaunchDeleteConsent,
            onInstallUpdateApk,
            navController,
        )
    }
}
