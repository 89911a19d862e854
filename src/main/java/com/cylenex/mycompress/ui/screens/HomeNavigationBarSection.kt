/*
 * The navigation bar (2) variant of HomeScreenSection, moved here unchanged so the home and
 * activity variants could build on their own. Still in compiled form. The watched-folder list (4),
 * photo target selector (5) and archives motion box variants are plain composables now
 * (WatchedFoldersContent, PhotoTargetSizeCapRow and the Settings list's archives item).
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.ButtonKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.NavigationBarKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.`Anchor$$ExternalSyntheticOutline0`
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.DpKt
import androidx.navigation.NavHostController
import com.cylenex.mycompress.ui.components.AppCardDefaults
import com.cylenex.mycompress.ui.components.`ComposableSingletons$CommonComponentsKt`
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.icons.MyCompressIcons
import com.cylenex.mycompress.ui.navigation.`ComposableSingletons$MyCompressNavHostKt`
import com.cylenex.mycompress.ui.navigation.`MyCompressNavHostKt$MyCompressNavHost$5$1$$ExternalSyntheticLambda0`
import kotlin.ResultKt
import kotlinx.coroutines.android.`HandlerContext$$ExternalSyntheticLambda0`
@Suppress("UNCHECKED_CAST")
class HomeNavigationBarSection(
    @JvmField val state: Any?,
    @JvmField val onAddAutoCompressFolder: Any?,
    @JvmField val onRunAutoScanNow: Any?,
    @JvmField val classId: Int
) : (Any?, Any?, Any?) -> Unit {

    /**
     * Every branch returns `Unit`. All composer groups a branch opens must be closed within that
     * same branch, so the slot table stays balanced for the caller.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Unit = when (classId) {
        // Navigation bar: `state` is the current route, `onAddAutoCompressFolder` the
        // `NavHostController`, and `onRunAutoScanNow` a `State` used by the activity icon.
        2 -> {
            val scope = p1 as RowScope
            val composer = p2 as ComposerImpl
            var flags = (p3 as Number).toInt()
            // When the caller left the scope's change bits empty, they are filled from
            // `composer.changed(scope)`: 4 if it changed, 2 if not. The skip test below then uses
            // real information about the scope.
            if ((flags and 6) == 0) {
                flags = flags or if (composer.changed(scope)) 4 else 2
            }
            // Skipping needs the masked flags under 0x13 to equal 18, together with a composer
            // that allows skipping.
            if ((flags and 0x13) == 18 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                val route = state as String
                // Each item is selected by exact string equality with its route, so a route
                // outside "home", "activity" and "settings" leaves all three unselected.
                val selected = route == "home"
                composer.startReplaceGroup(-279874331)
                val routeChanged = composer.changed(route)
                val navController = onAddAutoCompressFolder as NavHostController
                // The click lambda is remembered and rebuilt only when the route or the controller
                // instance changes. The third argument, 0, 1 or 2, tells the three lambdas apart.
                val homeChanged = routeChanged or composer.changedInstance(navController)
                var onHomeClick = composer.rememberedValue()
                // An unwritten slot reads as `Composer.Empty`, which forces creation on the first
                // pass.
                if (homeChanged || onHomeClick === Composer.Empty) {
                    onHomeClick = `MyCompressNavHostKt$MyCompressNavHost$5$1$$ExternalSyntheticLambda0`(
                        route,
                        navController,
                        0
                    )
                    composer.updateRememberedValue(onHomeClick)
                }
                composer.end(false)
                // Each item keeps the row-scope bits, `flags and 0xe`, from this lambda's flags,
                // and the fixed bits 0x180c00 are added on top.
                val itemFlags = (flags and 0xe) or 0x180c00
                NavigationBarKt.NavigationBarItem(
                    scope, selected, onHomeClick as () -> Unit,
                    `ComposableSingletons$MyCompressNavHostKt`.lambda_1, null, false,
                    `ComposableSingletons$MyCompressNavHostKt`.lambda_2, false, null, null, composer, itemFlags
                )

                // Same pattern for the activity item. Its icon is a composable lambda built from
                // the `State` held in `onRunAutoScanNow`, so the icon can depend on that state.
                val selected2 = route == "activity"
                composer.startReplaceGroup(-279863543)
                val activityChanged = composer.changed(route) or composer.changedInstance(navController)
                var onActivityClick = composer.rememberedValue()
                if (activityChanged || onActivityClick === Composer.Empty) {
                    onActivityClick = `MyCompressNavHostKt$MyCompressNavHost$5$1$$ExternalSyntheticLambda0`(
                        route,
                        navController,
                        1
                    )
                    composer.updateRememberedValue(onActivityClick)
                }
                composer.end(false)
                // Unlike the other two items, this icon comes from `rememberComposableLambda` and
                // is not a shared singleton.
                NavigationBarKt.NavigationBarItem(
                    scope, selected2, onActivityClick as () -> Unit,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        -1608321119,
                        `HomeScreenKt$PrimaryActionCard$1$1`(1, onRunAutoScanNow as State<*>),
                        composer
                    ),
                    null, false, `ComposableSingletons$MyCompressNavHostKt`.lambda_4, false, null, null,
                    composer, itemFlags
                )

                // The settings item uses tag 2 and the singleton icon and label lambdas `lambda_5`
                // and `lambda_6`.
                val selected3 = route == "settings"
                composer.startReplaceGroup(-279839255)
                val settingsChanged = composer.changed(route) or composer.changedInstance(navController)
                var onSettingsClick = composer.rememberedValue()
                if (settingsChanged || onSettingsClick === Composer.Empty) {
                    onSettingsClick = `MyCompressNavHostKt$MyCompressNavHost$5$1$$ExternalSyntheticLambda0`(
                        route,
                        navController,
                        2
                    )
                    composer.updateRememberedValue(onSettingsClick)
                }
                composer.end(false)
                NavigationBarKt.NavigationBarItem(
                    scope, selected3, onSettingsClick as () -> Unit,
                    `ComposableSingletons$MyCompressNavHostKt`.lambda_5, null, false,
                    `ComposableSingletons$MyCompressNavHostKt`.lambda_6, false, null, null, composer, itemFlags
                )
            }
            Unit
        }
        else -> Unit
    }
}
