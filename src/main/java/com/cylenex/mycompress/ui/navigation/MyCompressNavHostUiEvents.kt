/*
 * Collects one-shot UI events from the view model until the calling coroutine is cancelled,
 * turning each one into a snackbar, a navigation step or a platform callback. Events are handled
 * one at a time, so later events wait while the current one is being handled.
 */
package com.cylenex.mycompress.ui.navigation

import android.content.IntentSender
import androidx.compose.material3.SnackbarHostState
import androidx.navigation.NavHostController
import com.cylenex.mycompress.ui.contract.MyCompressUiEvent
import com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel

suspend fun collectUiEvents(
    viewModel: MyCompressViewModel,
    navController: NavHostController,
    snackbarHostState: SnackbarHostState,
    onLaunchDeleteConsent: (IntentSender) -> Unit,
    onInstallUpdateApk: (String) -> Unit,
) {
    viewModel.uiEvents.collect { evt ->
        when (evt) {
            is MyCompressUiEvent.ShowMessage -> snackbarHostState.showSnackbar(evt.message)
            MyCompressUiEvent.OpenCompressSetup -> {
                // The route check skips navigation when the screen is already showing.
                // `launchSingleTop` also keeps a duplicate off the stack if the route changes in
                // between.
                if (navController.currentDestination?.route != "compress") {
                    navController.navigate("compress") { launchSingleTop = true }
                }
            }
            is MyCompressUiEvent.RequestSystemDeleteConsent -> onLaunchDeleteConsent(evt.intentSender)
            is MyCompressUiEvent.InstallVerifiedUpdateApk -> onInstallUpdateApk(evt.apkFilePath)
        }
    }
}
