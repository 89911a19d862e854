/*
 * Defines fixed button labels as top-level RowScope content lambdas, so Material3 buttons that
 * take a RowScope content slot can receive them directly. Each lambda is created once and only
 * calls Text. Labels with a style read it from MaterialTheme.typography during composition, and
 * the rest inherit the text style that the enclosing button supplies.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val configureStartButtonContent: @Composable RowScope.() -> Unit = {
        Text("Configure & Start")
    }

/**
 * This has the same label as shareTextButtonContent but no labelSmall style, so it renders
 * in whatever text style its button provides.
 */
internal val shareTonalButtonContent: @Composable RowScope.() -> Unit = {
        Text("Share")
    }

internal val folderTonalButtonContent: @Composable RowScope.() -> Unit = {
        Text("+ Folder", style = MaterialTheme.typography.labelMedium)
    }

/**
 * Small actions such as Remove, Change, Open and Reset use labelSmall, while the folder and JSON
 * buttons use labelMedium.
 */
internal val removeTextButtonContent: @Composable RowScope.() -> Unit = {
        Text("Remove", style = MaterialTheme.typography.labelSmall)
    }

internal val changeTonalButtonContent: @Composable RowScope.() -> Unit = {
        Text("Change", style = MaterialTheme.typography.labelSmall)
    }

internal val openOutlinedButtonContent: @Composable RowScope.() -> Unit = {
        Text("Open", style = MaterialTheme.typography.labelSmall)
    }

internal val resetTextButtonContent: @Composable RowScope.() -> Unit = {
        Text("Reset", style = MaterialTheme.typography.labelSmall)
    }

internal val clearTextButtonContent: @Composable RowScope.() -> Unit = {
        Text("Clear")
    }

/**
 * This is the only label here that sets a color. It reads colorScheme.error during composition, so
 * it follows theme changes the same way the typography does.
 */
internal val emptyTextButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "Empty",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.error
        )
    }

internal val exportJsonTonalButtonContent: @Composable RowScope.() -> Unit = {
        Text("Export JSON", style = MaterialTheme.typography.labelMedium)
    }

internal val importJsonOutlinedButtonContent: @Composable RowScope.() -> Unit = {
        Text("Import JSON", style = MaterialTheme.typography.labelMedium)
    }

internal val clearHistoryTextButtonContent: @Composable RowScope.() -> Unit = {
        Text("Clear History", style = MaterialTheme.typography.labelSmall)
    }

internal val viewLogsTextButtonContent: @Composable RowScope.() -> Unit = {
        Text("View Logs", style = MaterialTheme.typography.labelSmall)
    }

internal val shareTextButtonContent: @Composable RowScope.() -> Unit = {
        Text("Share", style = MaterialTheme.typography.labelSmall)
    }

/**
 * Like Clear, Close sets no style and takes its button's own text style.
 */
internal val closeTextButtonContent: @Composable RowScope.() -> Unit = {
        Text("Close")
    }
