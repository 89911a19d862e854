/*
 * Small building blocks every screen shares: the section card with its icon header, a compact
 * segmented picker, a switch row, a toggle chip, and the byte formatters behind their labels.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.components.AppCardDefaults
import java.util.Locale

/**
 * A rounded card; with a title it opens with a header row (tinted icon tile, title over subtitle,
 * optional action at the end), then the content column.
 */
@Composable
fun AppSectionCard(
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: String? = null,
    icon: ImageVector? = null,
    action: (@Composable () -> Unit)? = null,
    containerColor: Color = MaterialTheme.colorScheme.surfaceContainerLow,
    iconTint: Color = MaterialTheme.colorScheme.primary,
    contentPadding: Dp = AppCardDefaults.CardContentPadding,
    contentSpacing: Dp = 10.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes first and fillMaxWidth is added after it, so every card spans
    // the full width whatever the caller passes.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = AppCardDefaults.Shape,
        color = containerColor,
        shadowElevation = AppCardDefaults.ShadowElevation,
    ) {
        // The header row and each child emitted by content are siblings in this one column, so
        // contentSpacing (10dp by default) also separates the header from the first content item.
        Column(Modifier.padding(contentPadding), verticalArrangement = Arrangement.spacedBy(contentSpacing)) {
            // Without a title no header is drawn at all, so subtitle, icon and action are ignored
            // even when they are given.
            if (title != null) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The 34dp tile and the 11dp spacer after it appear together, so a header with
                    // no icon starts its title flush with the padding.
                    if (icon != null) {
                        Surface(
                            modifier = Modifier.size(34.dp),
                            shape = RoundedCornerShape(10.dp),
                            color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.72f),
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = iconTint)
                            }
                        }
                        Spacer(Modifier.width(11.dp))
                    }
                    // Weight 1 gives the title column all width left after the icon tile, which
                    // pushes any action to the row's end.
                    Column(Modifier.weight(1f)) {
                        Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        // A long subtitle is cut to two lines with an ellipsis, so the header
                        // height is capped.
                        if (subtitle != null) {
                            Text(
                                subtitle,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    // A null action draws nothing, and the title column still fills the row.
                    action?.invoke()
                }
            }
            content()
        }
    }
}

/** One row of equal-width segments; the one at selectedIndex is filled, a tap reports its index. */
@Composable
fun CompactSegmentedRow(
    options: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Every segment takes weight 1, so three options each get a third of the width after the two
    // 4dp gaps.
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        options.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            // A selectedIndex outside the list, such as -1, fills no segment; with enabled false
            // no segment reports a tap.
            Surface(
                onClick = { onSelect(index) },
                modifier = Modifier.weight(1f).height(32.dp),
                enabled = enabled,
                shape = RoundedCornerShape(9.dp),
                color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
                contentColor = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // Labels are held to one line, so a long label does not make its segment
                    // taller than the fixed 32dp height.
                    Text(
                        label,
                        maxLines = 1,
                        textAlign = TextAlign.Center,
                        fontWeight = if (selected) FontWeight.SemiBold else null,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/** A title at the start and a switch at the end of one full-width row. */
@Composable
fun CompactSwitchRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 on the title pushes the switch to the row's end; the switch shows checked as
        // passed and hands each change straight to onCheckedChange.
        Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.labelLarge)
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}

/** A filter chip that reports the flipped selection; edgeToEdge stretches it over the row. */
@Composable
fun CompactToggleChip(
    label: String,
    selected: Boolean,
    enabled: Boolean = true,
    edgeToEdge: Boolean = false,
    onToggle: (Boolean) -> Unit,
) {
    // The chip holds no state of its own: a tap reports the negation of selected, and the chip
    // looks different only after the caller passes the new value back.
    FilterChip(
        selected = selected,
        onClick = { onToggle(!selected) },
        label = { Text(label, style = MaterialTheme.typography.labelSmall) },
        modifier = if (edgeToEdge) Modifier.fillMaxWidth() else Modifier,
        enabled = enabled,
    )
}

/** Binary units with one decimal from KB up: 512 gives "512 B", 3_355_443 gives "3.2 MB". */
fun formatBytes(bytes: Long): String {
    // Counts under 1024 are printed whole with no decimal, and any negative count also takes this
    // path.
    if (bytes < 1024L) return "$bytes B"
    val units = listOf("KB", "MB", "GB", "TB")
    // Scaling starts at KB, so the first pass of the loop compares kilobytes.
    var value = bytes / 1024.0
    var unit = 0
    // Each pass divides by 1024 and moves up one unit, stopping at TB. For 3_355_443 bytes, 3276.8
    // KB is at least 1024, so one pass gives 3.2 MB.
    while (value >= 1024.0 && unit < units.size - 1) {
        value /= 1024.0
        unit++
    }
    // Locale.US keeps the decimal point a dot whatever the device locale is.
    return String.format(Locale.US, "%.1f %s", value, units[unit])
}

/** Megabytes, with one decimal under 10 MB and none above: "0.4 MB", "12 MB". */
fun Long.formatCompactMb(): String {
    // One megabyte here is 1024 × 1024 bytes.
    val mb = this / (1024.0 * 1024.0)
    // The choice of pattern uses the unrounded value, so 9.96 MB still takes the one-decimal
    // pattern and prints "10.0 MB", while 10.4 MB prints "10 MB".
    return String.format(Locale.US, if (mb < 10.0) "%.1f MB" else "%.0f MB", mb)
}
