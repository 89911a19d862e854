/*
 * Renders one of eight small composable bodies, chosen by classId, and each one wires the same
 * captured click callback into a Material 3 widget. The variants are two top app bars whose
 * actions slot holds a HomeScreenTopBarContent, several outlined, text and icon
 * buttons, and a top bar whose navigation icon is another instance of this class with classId 6.
 * Each variant takes its title or label from the shared composable singletons. (The filled tonal
 * settings variant is in CompactFolderButton.kt.)
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable

// Composable bodies that only capture one click callback; classId selects the variant
internal class ClickActionContent(
    private val onClick: () -> Unit,
    private val classId: Int
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        when (this.classId) {
            0 -> {
                // The container color is the theme's background color from the current color
                // scheme, so the bar matches the screen behind it; the title comes from the
                // home screen singletons.
                TopAppBar(
                    title = SharedSlotContent.appTitle,
                    actions = { HomeScreenTopBarContent(onClick, 0)() },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
                )
            }
            // Same layout as variant 0, but the title comes from the activity screen singletons
            // and the actions lambda is the activity one.
            1 -> {
                TopAppBar(
                    title = SharedSlotContent.activityLabel,
                    actions = { HomeScreenTopBarContent(onClick, 1)() },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
                )
            }
            2 -> {
                // The callback becomes onClick, and the "Open Folder" label is the button's content;
                // all other optional parameters are left at their defaults.
                OutlinedButton(onClick = onClick) { HomeButtonLabel(1).invoke(this) }
            }
            3 -> {
                // Variants 3, 4 and 5 are identical text buttons that differ only in the
                // content lambda they show.
                TextButton(onClick = onClick) { HomeButtonLabel(5).invoke(this) }
            }
            4 -> {
                TextButton(onClick = onClick) { HomeButtonLabel(3).invoke(this) }
            }
            5 -> {
                TextButton(onClick = onClick) { HomeButtonLabel(4).invoke(this) }
            }
            6 -> {
                // This icon button is what variant 7 places in its top bar's navigation icon
                // slot.
                IconButton(onClick = onClick, content = SharedSlotContent.backIcon)
            }
            else -> {
                // Nests this class with classId 6, so the navigation icon button and the bar
                // it sits in share one callback.
                // Unlike variants 0 and 1, this bar fills the navigation icon slot and leaves
                // actions empty.
                TopAppBar(
                    title = SharedSlotContent.compressLabel,
                    navigationIcon = { ClickActionContent(onClick, 6)() },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
                )
            }
        }
    }
}

// The top bars' action: the home bar's output-folder button (classId 0) or the activity bar's
// folder button.
internal class HomeScreenTopBarContent(
    private val onClick: () -> Unit,
    private val classId: Int
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = onClick) { HomeButtonLabel(if (classId == 0) 0 else 2).invoke(this) }
    }
}
