/*
 * Supplies the body of a navigation graph: an instance is itself a function of NavGraphBuilder, so
 * it can be passed wherever a graph-building lambda is expected. The constructor captures one UI
 * state reference, the screen padding, the ViewModel and every host callback. Then invoke hands
 * those same captured values to each screen. Screens act either through host callbacks or through
 * ViewModel methods, and only the compress screen is given the NavHostController.
 */
package com.cylenex.mycompress.ui.navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.screens.ActivityScreen
import com.cylenex.mycompress.ui.screens.HomeScreen
import com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel

// Registers the home, activity, settings and compress destinations of the nav host.
internal class MyCompressNavGraphBuilder(
    private val state: MyCompressUiState,
    private val paddingValues: PaddingValues,
    private val onPickPhotosAndVideos: () -> Unit,
    private val onPickAnyFiles: () -> Unit,
    private val onPickFolderForBatch: () -> Unit,
    private val onPickAutoCompressFolder: () -> Unit,
    private val viewModel: MyCompressViewModel,
    private val openCompressSetupAction: () -> Unit,
    private val openDestinationAction: () -> Unit,
    private val onOpenCompressedFile: (String, String) -> Unit,
    private val onShareCompressedFile: (String, String) -> Unit,
    private val onPickOutputBaseFolder: () -> Unit,
    private val onRequestBatteryOptimizationExemption: () -> Unit,
    private val toggleNotificationsAction: (Boolean) -> Unit,
    private val onExportSettingsBackup: () -> Unit,
    private val onImportSettingsBackup: () -> Unit,
    private val onShareCrashLogs: (String) -> Unit,
    private val navController: NavHostController,
    private val onShareMultipleCompressedFiles: (List<Pair<String, String>>) -> Unit
) : (NavGraphBuilder) -> Unit {
    /**
     * Each call adds all four routes to the given builder. Routes are plain strings, so any
     * navigate call must use exactly "home", "activity", "settings" or "compress".
     */
    override fun invoke(builder: NavGraphBuilder) {
        // Home gets ViewModel actions as bound method references, so batch pause, resume and
        // clear, the benchmark, the auto-compress scan and update download or dismiss go straight
        // to the ViewModel. File and folder picking stays with the host callbacks.
        builder.composable(
            route = "home",
            content = { HomeScreen(
            state = state,
            paddingValues = paddingValues,
            onPickPhotosAndVideos = onPickPhotosAndVideos,
            onPickAnyFiles = onPickAnyFiles,
            onPickFolderForBatch = onPickFolderForBatch,
            onPickAutoCompressFolder = onPickAutoCompressFolder,
            onRunAutoCompressScanNow = viewModel::runAutoCompressScanNow,
            openCompressSetup = openCompressSetupAction,
            openDestinationAction = openDestinationAction,
            onPauseBatchClick = viewModel::pauseBatch,
            onResumeBatchClick = viewModel::resumeBatch,
            onClearBatchClick = viewModel::clearBatchList,
            onRunBenchmark = viewModel::runBenchmark,
            onDownloadUpdateClick = viewModel::startUpdateDownloadAndInstall,
            onDismissUpdateClick = viewModel::dismissAvailableUpdate
        ) },
        )
        // Activity shares openDestinationAction and the open and share callbacks with the compress
        // screen. Its clear-batch button calls the same viewModel.clearBatchList that Home uses.
        builder.composable(
            route = "activity",
            content = { ActivityScreen(
            state = state,
            paddingValues = paddingValues,
            openDestinationAction = openDestinationAction,
            onOpenCompressedFile = onOpenCompressedFile,
            onShareCompressedFile = onShareCompressedFile,
            onRestoreFromTrashClick = viewModel::restoreFromTrash,
            onEmptyAllTrashClick = viewModel::emptyAllTrash,
            onClearCompressionHistoryClick = viewModel::clearCompressionHistory,
            onClearBatchListClick = viewModel::clearBatchList
        ) },
        )
        // Settings receives the whole viewModel rather than selected methods. It also gets the
        // same auto-compress folder picker that Home uses.
        builder.composable(
            route = "settings",
            content = { SettingsNavContent(
            scope = this,
            entry = it,
            effectiveState = state,
            tabBottomPadding = paddingValues,
            viewModel = viewModel,
            onPickOutputBaseFolder = onPickOutputBaseFolder,
            openDestinationAction = openDestinationAction,
            onPickAutoCompressFolder = onPickAutoCompressFolder,
            onRequestBatteryOptimizationExemption = onRequestBatteryOptimizationExemption,
            toggleNotificationsAction = toggleNotificationsAction,
            onExportSettingsBackup = onExportSettingsBackup,
            onImportSettingsBackup = onImportSettingsBackup,
            onShareCrashLogs = onShareCrashLogs
        ) },
        )
        // Compress is the only destination given navController and the share-many callback, so it
        // alone can navigate directly and hand all its outputs on.
        builder.composable(
            route = "compress",
            content = { with(CompressRouteContent(
            effectiveState = state,
            navController = navController,
            viewModel = viewModel,
            openDestinationAction = openDestinationAction,
            onOpenCompressedFile = onOpenCompressedFile,
            onShareCompressedFile = onShareCompressedFile,
            onShareMultipleCompressedFiles = onShareMultipleCompressedFiles
        )) { invoke(it) } },
        )
    }
}
