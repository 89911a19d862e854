/*
 * Holds the composable lambdas that draw the icon and label of the home, activity and settings
 * navigation items. Each is a val on a singleton object, so every caller gets the same lambda
 * instance rather than a new one per composition.
 */
package com.cylenex.mycompress.ui.navigation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.cylenex.mycompress.ui.icons.MyCompressIcons

/** Icon and label content of the top-level navigation items. */
internal object ComposableSingletons {

    /**
     * Has no receiver, unlike the activity icon, so it fits a plain no-argument composable slot.
     */
    internal val homeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = MyCompressIcons.Home,
            contentDescription = "Home",
        )
    }

    /**
     * Matches the icon's content description, so the visible label and the spoken description
     * agree.
     */
    internal val homeLabel: @Composable () -> Unit = {
        Text(text = "Home")
    }

    /** Content of the activity item's badged box. */
    internal val activityIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = MyCompressIcons.History,
            contentDescription = "Activity",
        )
    }

    internal val activityLabel: @Composable () -> Unit = {
        Text(text = "Activity")
    }

    /**
     * Follows the home pattern: a no-receiver icon lambda paired with a separate text label.
     */
    internal val settingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = MyCompressIcons.Settings,
            contentDescription = "Settings",
        )
    }

    internal val settingsLabel: @Composable () -> Unit = {
        Text(text = "Settings")
    }
}
