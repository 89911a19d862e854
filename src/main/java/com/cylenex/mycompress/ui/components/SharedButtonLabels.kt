/*
 * Holds shared Restore and Empty All button labels as RowScope content lambdas, so they can be
 * passed straight to Row-based slots such as a button's content.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("unused")
object SharedButtonLabels {
    @JvmField
    val restoreButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Restore")
    }

    /**
     * Only this label takes the theme's error colour.
     */
    @JvmField
    val emptyAllButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Empty All",
            color = MaterialTheme.colorScheme.error
        )
    }
}
