/*
 * Runs a navigation action on the captured controller. Phase 0 opens "compress" without stacking a
 * duplicate copy and restores any state saved for it. Any other phase pops the back stack once.
 */
package com.cylenex.mycompress.ui.navigation

import androidx.navigation.NavHostController

class CompressRouteAction(
    val navController: NavHostController,
    val phase: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        when (phase) {
            0 -> {
                navController.navigate("compress") {
                    launchSingleTop = true
                    restoreState = true
                }
                return Unit
            }

            else -> {
                navController.popBackStack()
                return Unit
            }
        }
    }
}
