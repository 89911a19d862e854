/*
 * Renders the bottom navigation bar only when `showBottomBar` is true. The route, controller and
 * trash count are passed to the item row unchanged.
 */
package com.cylenex.mycompress.ui.navigation

import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

@Composable
fun MyCompressNavHostBottomBar(
    showBottomBar: Boolean,
    currentRoute: String,
    navController: NavHostController,
    trashCount: State<Int>,
) {
    if (showBottomBar) {
        NavigationBar {
            MyCompressNavHostBottomBarItems(currentRoute, navController, trashCount)
        }
    }
}
