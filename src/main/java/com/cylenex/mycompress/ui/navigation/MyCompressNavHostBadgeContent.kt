/*
 * Shows the trash count as a badge only when it is positive; a count of zero or less shows
 * nothing.
 */
package com.cylenex.mycompress.ui.navigation

import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
fun MyCompressNavHostBadgeContent(trashCount: State<Int>) {
    // Reading `value` here makes the badge recompose whenever the count changes.
    if (trashCount.value > 0) {
        Badge {
            Text(trashCount.value.toString())
        }
    }
}
