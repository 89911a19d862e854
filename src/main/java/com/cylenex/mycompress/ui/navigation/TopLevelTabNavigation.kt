/*
 * Switches to a top-level tab. `currentRoute` is the route now showing, and `phase` chooses the
 * target: 0 is "home", 1 is "activity" and any other value is "settings". When the current route
 * already equals the target, nothing happens. For example, tapping "home" while on "activity" pops
 * back to the start destination, saves the activity stack, then opens "home" with any state it had
 * saved.
 */
package com.cylenex.mycompress.ui.navigation

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

class TopLevelTabNavigation(
    val currentRoute: String,
    val navController: NavHostController,
    val phase: Int,
    ) : () -> Any? {
    override fun invoke(): Any? {
        when (phase) {
            0 -> {
                if (currentRoute != "home") {
                    navController.navigate("home") {
                        launchSingleTop = true
                        restoreState = true
                        // The same options appear in every branch. Saving state on the pop and
                        // restoring it on navigation is what lets each tab keep its own back
                        // stack.
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    }
                }
                return Unit
            }
            1 -> {
                if (currentRoute != "activity") {
                    navController.navigate("activity") {
                        launchSingleTop = true
                        restoreState = true
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    }
                }
                return Unit
            }
            else -> {
                if (currentRoute != "settings") {
                    navController.navigate("settings") {
                        launchSingleTop = true
                        restoreState = true
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    }
                }
                return Unit
            }
        }
    }
}
