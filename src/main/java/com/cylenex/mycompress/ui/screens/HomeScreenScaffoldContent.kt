/*
 * Builds the scrolling body of the home screen. It first decides whether an available update
 * should be announced. It then lays out a LazyColumn inset by the scaffold's top padding and the
 * bottom bar's bottom padding. All item content is delegated to HomeScreenListContent, which receives
 * the chosen update, the full state and every screen callback.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.components.AppCardDefaults
import com.cylenex.mycompress.ui.contract.MyCompressUiState

@Composable
internal fun HomeScreenScaffoldContent(
    innerPadding: PaddingValues,
    state: MyCompressUiState,
    bottomBarPadding: PaddingValues,
    onUpdateNow: () -> Unit,
    onDismissUpdate: () -> Unit,
    onOpenCompressSetup: () -> Unit,
    onOpenCompressedFolder: () -> Unit,
    onPauseBatch: () -> Unit,
    onResumeBatch: () -> Unit,
    onClearBatch: () -> Unit,
    onPickPhotosAndVideos: () -> Unit,
    onPickAnyFiles: () -> Unit,
    onPickFolder: () -> Unit,
    onAddAutoCompressFolder: () -> Unit,
    onRunAutoScanNow: () -> Unit,
    onRunBenchmark: () -> Unit,
) {
    val settings = state.settings
    val availableUpdate = state.update.availableUpdate
    // Only show an update that is newer than both the installed and the dismissed version
    val updateToShow =
        if (settings.checkUpdatesEnabled &&
            availableUpdate != null &&
            availableUpdate.versionCode > state.update.installedVersionCode &&
            availableUpdate.versionCode > settings.dismissedUpdateVersionCode) {
            // The update is chosen only when every check passes. With installed version 10 and
            // dismissed version 12, an available version 13 is shown. Version 12 yields null
            // because it is not greater than the dismissed one. Disabling checkUpdatesEnabled
            // yields null for any version.
            availableUpdate
        } else {
            null
        }
    // Top and bottom insets are applied as outer padding so items are not hidden under the top bar
    // or bottom bar. The horizontal and vertical contentPadding is applied inside the scroll area,
    // and items are separated by 12dp.
    LazyColumn(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(top = innerPadding.calculateTopPadding())
                .padding(bottom = bottomBarPadding.calculateBottomPadding()),
        contentPadding =
            PaddingValues(
                horizontal = AppCardDefaults.ScreenHorizontalPadding,
                vertical = AppCardDefaults.ScreenVerticalPadding,
            ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Arguments are passed by position, so their order must match the parameter order of
        // HomeScreenListContent. Swapping two callbacks would compile but wire the wrong action to each
        // item.
        HomeScreenListContent(
            updateToShow,
            state,
            onUpdateNow,
            onDismissUpdate,
            onOpenCompressSetup,
            onOpenCompressedFolder,
            onPauseBatch,
            onResumeBatch,
            onClearBatch,
            onPickPhotosAndVideos,
            onPickAnyFiles,
            onPickFolder,
            onAddAutoCompressFolder,
            onRunAutoScanNow,
            onRunBenchmark,
        ).invoke(this)
    }
}
