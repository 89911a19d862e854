/*
 * Shows the update badge text in bold tabular figures, with its color chosen from the highlight
 * flag and whether update checks are enabled.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cylenex.mycompress.ui.contract.CompressSettings

/**
 * Status badge; dimmed when update checks are disabled.
 */
@Composable
fun UpdateBadge(
    isHighlighted: Boolean,
    settings: CompressSettings,
    accentColor: Color,
    badgeText: String
) {
    // With tnum, every digit has the same width, so changing numbers keep the badge the same
    // width.
    val statsStyle = MaterialTheme.typography.labelMedium.copy(fontFeatureSettings = "tnum")

    // When highlighted but checks are disabled, the badge still gets the dimmed accent.
    val badgeColor = if (isHighlighted && settings.checkUpdatesEnabled) {
        MaterialTheme.colorScheme.onPrimary
    } else {
        // Checks disabled gives the accent at 65% alpha.
        accentColor.copy(alpha = if (settings.checkUpdatesEnabled) 1f else 0.65f)
    }
    Text(
        text = badgeText,
        style = statsStyle,
        fontWeight = FontWeight.Bold,
        color = badgeColor,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp)
    )
}
