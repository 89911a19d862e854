/*
 * The app's navigation frame: it collects the UI state, turns one-off UI events into snackbars,
 * navigation and platform callbacks, records the current screen for crash reports, and lays out the
 * snackbar and the bottom bar (Home, Activity with the trash badge, Settings) around the NavHost of
 * the home, activity, settings and compress destinations.
 */
package com.cylenex.mycompress.ui.navigation

import android.content.IntentSender
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.navigation.NavDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel

/** The start destination of the graph. */
object Main {
    /**
     * This is also the fallback route while the back stack has no entry, so the home tab shows as
     * selected at startup.
     */
    const val route = "home"
}

/**
 * Position in this list sets the slide direction in tabEnter and tabExit, with compress counted as
 * the rightmost.
 */
private val tabOrder = listOf("home", "activity", "settings", "compress")

/**
 * Takes the first destination whose route appears in tabOrder. If no route is listed, or the
 * sequence is empty, the index is 0, the home position. A sequence whose first listed route is
 * settings gives 2.
 */
private fun Sequence<NavDestination>.tabIndex() = firstNotNullOfOrNull { d -> tabOrder.indexOf(d.route).takeIf { it >= 0 } } ?: 0

/** A tab to the right of the current one slides in from the right, one to the left from the left. */
fun tabEnter(initial: Sequence<NavDestination>, target: Sequence<NavDestination>): EnterTransition {
    // Going from home (0) to settings (2) gives direction 1, so the new screen starts a sixth of
    // its width to the right. Equal indices also slide in from the right.
    val direction = if (target.tabIndex() >= initial.tabIndex()) 1 else -1
    return fadeIn() + slideInHorizontally { width -> direction * width / 6 }
}

fun tabExit(initial: Sequence<NavDestination>, target: Sequence<NavDestination>): ExitTransition {
    // This mirrors tabEnter. When the target index is equal or higher, the old screen slides a
    // sixth of its width to the left, so both screens move the same way.
    val direction = if (target.tabIndex() >= initial.tabIndex()) -1 else 1
    return fadeOut() + slideOutHorizontally { width -> direction * width / 6 }
}

/** Adds the four destinations, each fed with the same state, padding, view model and callbacks. */
fun NavGraphBuilder.myCompressNavGraph(
    effectiveState: MyCompressUiState,
    safePadding: PaddingValues,
    onPickPhotosAndVideos: () -> Unit,
    onPickAnyFiles: () -> Unit,
    onPickFolderForBatch: () -> Unit,
    onPickAutoCompressFolder: () -> Unit,
    viewModel: MyCompressViewModel,
    openCompressSetupAction: () -> Unit,
    openDestinationAction: () -> Unit,
    onOpenCompressedFile: (String, String) -> Unit,
    onShareCompressedFile: (String, String) -> Unit,
    onPickOutputBaseFolder: () -> Unit,
    onRequestBatteryOptimizationExemption: () -> Unit,
    toggleNotificationsAction: (Boolean) -> Unit,
    onExportSettingsBackup: () -> Unit,
    onImportSettingsBackup: () -> Unit,
    onShareCrashLogs: (String) -> Unit,
    navController: NavHostController,
    onShareMultipleCompressedFiles: (List<Pair<String, String>>) -> Unit,
) = MyCompressNavGraphBuilder(
    effectiveState, safePadding, onPickPhotosAndVideos, onPickAnyFiles, onPickFolderForBatch, onPickAutoCompressFolder,
    viewModel, openCompressSetupAction, openDestinationAction, onOpenCompressedFile, onShareCompressedFile,
    onPickOutputBaseFolder, onRequestBatteryOptimizationExemption, toggleNotificationsAction, onExportSettingsBackup,
    onImportSettingsBackup, onShareCrashLogs, navController, onShareMultipleCompressedFiles,
).invoke(this)

/** The three tab items of the bottom bar; the activity icon carries the trash count as a badge. */
@Composable
fun RowScope.MyCompressNavHostBottomBarItems(currentRoute: String, navController: NavHostController, trashCount: State<Int>) {
    // Each click handler is remembered on currentRoute and navController. The third argument to
    // TopLevelTabNavigation is 0 here, 1 for activity and 2 for settings.
    NavigationBarItem(
        selected = currentRoute == "home",
        onClick = remember(currentRoute, navController) { { TopLevelTabNavigation(currentRoute, navController, 0).invoke(); Unit } },
        icon = ComposableSingletons.homeIcon,
        label = ComposableSingletons.homeLabel,
    )
    // The trash count is passed on as a State object, not a number, and it is not a key of the
    // remembered click handler.
    NavigationBarItem(
        selected = currentRoute == "activity",
        onClick = remember(currentRoute, navController) { { TopLevelTabNavigation(currentRoute, navController, 1).invoke(); Unit } },
        icon = { BadgedBox(badge = { MyCompressNavHostBadgeContent(trashCount) }, content = ComposableSingletons.activityIcon) },
        label = ComposableSingletons.activityLabel,
    )
    NavigationBarItem(
        selected = currentRoute == "settings",
        onClick = remember(currentRoute, navController) { { TopLevelTabNavigation(currentRoute, navController, 2).invoke(); Unit } },
        icon = ComposableSingletons.settingsIcon,
        label = ComposableSingletons.settingsLabel,
    )
}

/**
 * [uiState] null means the state is collected from [viewModel]; [navController] null means the host
 * remembers its own controller.
 */
@Composable
fun MyCompressNavHost(
    viewModel: MyCompressViewModel,
    uiState: MyCompressUiState?,
    onPickPhotosAndVideos: () -> Unit,
    onPickAnyFiles: () -> Unit,
    onPickFolderForBatch: () -> Unit,
    onPickAutoCompressFolder: () -> Unit,
    onPickOutputBaseFolder: () -> Unit,
    onOpenCompressedFolder: (String?, String?, String?) -> Unit,
    onExportSettingsBackup: () -> Unit,
    onImportSettingsBackup: () -> Unit,
    onOpenCompressedFile: (String, String) -> Unit,
    onShareCompressedFile: (String, String) -> Unit,
    onShareMultipleCompressedFiles: (List<Pair<String, String>>) -> Unit,
    onShareCrashLogs: (String) -> Unit,
    onRequestBatteryOptimizationExemption: () -> Unit,
    onRequestNotificationPermission: () -> Unit,
    onLaunchDeleteConsent: (IntentSender) -> Unit,
    onInstallUpdateApk: (String) -> Unit,
    navController: NavHostController?,
) {
    // A controller passed in is used as is. Otherwise one is remembered for this composition.
    val controller = navController ?: rememberNavController()
    // The flow is collected even when uiState is supplied, and effectiveState prefers the passed
    // value.
    val collected by viewModel.uiState.collectAsState()
    val effectiveState = uiState ?: collected
    val snackbarHostState = remember { SnackbarHostState() }
    // Whenever viewModel or controller changes, the previous collection is cancelled and a new one
    // starts. The two callbacks are captured at launch and are not keys, so later versions of them
    // reach this collection only after such a restart.
    LaunchedEffect(viewModel, controller) {
        collectUiEvents(viewModel, controller, snackbarHostState, onLaunchDeleteConsent, onInstallUpdateApk)
    }
    // Route tracking is keyed on controller, so it is set up again for a new controller. The
    // result of invoke is cast to the effect's result type.
    DisposableEffect(controller) { RouteTrackingAndTabOptions(controller, 0).invoke(this) as DisposableEffectResult }
    val backStackEntry by controller.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route ?: Main.route
    // rememberUpdatedState keeps one State object and writes the newest value into it on each
    // recomposition. Lambdas remembered once can therefore read current values rather than those
    // from their first run.
    val trashCount = rememberUpdatedState(effectiveState.trashItems.size)
    val stateRef = rememberUpdatedState(effectiveState)
    val openFolderRef = rememberUpdatedState(onOpenCompressedFolder)
    // This remember has no keys, so the lambda lasts for the whole composition. It stays current
    // only because it reads stateRef and openFolderRef.
    val openDestinationAction: () -> Unit = remember { { NavHostUiActions(stateRef, 0, openFolderRef).invoke(); Unit } }
    // The action is keyed on controller, so a replaced controller gets a fresh action.
    val openCompressSetupAction: () -> Unit = remember(controller) { { CompressRouteAction(controller, 0).invoke(); Unit } }
    // The setting is stored first, and permission is requested only when notifications are turned
    // on. Only viewModel is a key, so the permission callback captured here stays in use until
    // viewModel changes.
    val toggleNotificationsAction: (Boolean) -> Unit = remember(viewModel) {
        { enabled -> viewModel.updateNotificationsEnabled(enabled); if (enabled) onRequestNotificationPermission() }
    }
    // The bottom bar's first argument is false only on the compress route.
    // MyCompressNavHostContent returns a function that the Scaffold's content padding is passed
    // into.
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = { MyCompressNavHostBottomBar(currentRoute != "compress", currentRoute, controller, trashCount) },
    ) { padding ->
        MyCompressNavHostContent(
            controller, effectiveState, onPickPhotosAndVideos, onPickAnyFiles, onPickFolderForBatch, onPickAutoCompressFolder,
            viewModel, openCompressSetupAction, onOpenCompressedFile, onShareCompressedFile, onPickOutputBaseFolder,
            onRequestBatteryOptimizationExemption, toggleNotificationsAction, onExportSettingsBackup, onImportSettingsBackup,
            onShareCrashLogs, onShareMultipleCompressedFiles, openDestinationAction,
        )(padding)
    }
}
