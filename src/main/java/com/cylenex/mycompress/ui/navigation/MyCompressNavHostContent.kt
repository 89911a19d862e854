/*
 * Hosts the app's navigation graph in a full-screen box and passes UI state, the view model and
 * host-supplied callbacks into the graph builder. The class keeps the controller, state and
 * callbacks as constructor fields. Calling an instance from a composable with the outer scaffold's
 * padding builds a NavHost that starts at Main.route. Every transition, including back navigation,
 * is chosen by tabEnter and tabExit from the initial and target destination hierarchies. The
 * callbacks go to myCompressNavGraph unchanged and are never called here.
 */
package com.cylenex.mycompress.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel

/**
 * Holds the host's dependencies as read-only fields, so effectiveState stays fixed for an
 * instance's lifetime and new state needs a new instance.
 */
class MyCompressNavHostContent(
    private val navController: NavHostController,
    private val effectiveState: MyCompressUiState,
    private val onPickPhotosAndVideos: () -> Unit,
    private val onPickAnyFiles: () -> Unit,
    private val onPickFolderForBatch: () -> Unit,
    private val onPickAutoCompressFolder: () -> Unit,
    private val viewModel: MyCompressViewModel,
    private val openCompressSetupAction: () -> Unit,
    private val onOpenCompressedFile: (String, String) -> Unit,
    private val onShareCompressedFile: (String, String) -> Unit,
    private val onPickOutputBaseFolder: () -> Unit,
    private val onRequestBatteryOptimizationExemption: () -> Unit,
    private val toggleNotificationsAction: (Boolean) -> Unit,
    private val onExportSettingsBackup: () -> Unit,
    private val onImportSettingsBackup: () -> Unit,
    private val onShareCrashLogs: (String) -> Unit,
    private val onShareMultipleCompressedFiles: (List<Pair<String, String>>) -> Unit,
    private val openDestinationAction: () -> Unit,
) {
    /**
     * As an operator, invoke lets callers write content(padding) inside any composable scope, so
     * the instance reads like a plain composable function.
     */
    @Composable
    operator fun invoke(outerPadding: PaddingValues) {
        // Only the bottom inset of the outer scaffold is passed on to the screens
        val safePadding = PaddingValues(bottom = outerPadding.calculateBottomPadding())
        // The box fills all available space, and content smaller than it anchors at the top-left.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Back navigation reuses tabEnter and tabExit with the same hierarchy pair, so only
            // the initial and target destinations decide its animation, never whether the move is
            // a push or a pop.
            NavHost(
                navController = navController,
                startDestination = Main.route,
                enterTransition = { tabEnter(initialState.destination.hierarchy, targetState.destination.hierarchy) },
                exitTransition = { tabExit(initialState.destination.hierarchy, targetState.destination.hierarchy) },
                popEnterTransition = { tabEnter(initialState.destination.hierarchy, targetState.destination.hierarchy) },
                popExitTransition = { tabExit(initialState.destination.hierarchy, targetState.destination.hierarchy) },
            ) {
                // The screens get the NavHost's own controller, so any navigation they start stays
                // within this graph, and they get only the bottom padding.
                myCompressNavGraph(
                    effectiveState = effectiveState,
                    safePadding = safePadding,
                    onPickPhotosAndVideos = onPickPhotosAndVideos,
                    onPickAnyFiles = onPickAnyFiles,
                    onPickFolderForBatch = onPickFolderForBatch,
                    onPickAutoCompressFolder = onPickAutoCompressFolder,
                    viewModel = viewModel,
                    openCompressSetupAction = openCompressSetupAction,
                    openDestinationAction = openDestinationAction,
                    onOpenCompressedFile = onOpenCompressedFile,
                    onShareCompressedFile = onShareCompressedFile,
                    onPickOutputBaseFolder = onPickOutputBaseFolder,
                    onRequestBatteryOptimizationExemption = onRequestBatteryOptimizationExemption,
                    toggleNotificationsAction = toggleNotificationsAction,
                    onExportSettingsBackup = onExportSettingsBackup,
                    onImportSettingsBackup = onImportSettingsBackup,
                    onShareCrashLogs = onShareCrashLogs,
                    navController = navController,
                    onShareMultipleCompressedFiles = onShareMultipleCompressedFiles,
                )
            }
        }
    }
}
