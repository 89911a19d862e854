/*
 * Listens for navigation changes and stores the current route as a crash-report breadcrumb.
 */
package com.cylenex.mycompress.ui.navigation

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.cylenex.mycompress.diagnostics.CrashReporter

class RouteBreadcrumbListener : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?,
    ) {
        // Records the current screen for crash reports
        val screen = destination.route ?: "home"
        // A destination without a route is stored as "home". The update function ignores the old
        // value, so this is an atomic replace.
        CrashReporter.breadcrumbRef.updateAndGet { screen }
    }
}
