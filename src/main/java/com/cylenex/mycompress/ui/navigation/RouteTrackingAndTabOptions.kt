/*
 * Does two jobs for one navigation controller, chosen by `phase`. Phase 0 is the body of a
 * disposable effect: it listens for destination changes while the effect is active. Any other
 * phase fills in navigation options for switching between top-level tabs.
 */
package com.cylenex.mycompress.ui.navigation

import androidx.compose.runtime.DisposableEffectScope
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

class RouteTrackingAndTabOptions(
    val navController: NavHostController,
    val phase: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (phase) {
            0 -> {
                val scope = p1 as DisposableEffectScope
                val handler = RouteBreadcrumbListener()
                navController.addOnDestinationChangedListener(handler)
                // Removing the listener on dispose keeps it from outliving the effect. Each run of
                // the effect registers a fresh handler and removes only its own.
                return scope.onDispose {
                    navController.removeOnDestinationChangedListener(handler)
                }
            }

            else -> {
                val builder = p1 as NavOptionsBuilder
                builder.launchSingleTop = true
                builder.restoreState = true
                // Popping back to the start destination with its state saved, together with
                // `restoreState`, means each tab returns to where it was left rather than growing
                // the back stack.
                builder.popUpTo(navController.graph.findStartDestination().id) {
                    saveState = true
                }
                return Unit
            }
        }
    }
}
