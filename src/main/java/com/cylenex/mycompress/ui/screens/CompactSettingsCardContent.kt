/*
 * The compact card every settings section sits in: an icon header with title, optional subtitle and
 * optional header action, then the section's body with 8 dp between its rows.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
fun CompactSettingsCard(
    title: String,
    subtitle: String?,
    icon: ImageVector,
    headerAction: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    AppSectionCard(title = title, subtitle = subtitle, icon = icon, action = headerAction, contentSpacing = 8.dp, content = content)
}
