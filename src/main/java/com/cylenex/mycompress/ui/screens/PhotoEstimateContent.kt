/*
 * Draws a small badge showing an estimated photo saving by nesting instances of itself. A classId
 * of 0 or above 2 draws a rounded, tinted Surface whose content is a new instance with classId 1
 * or 2, and those two draw the text. The text is identical for 1 and 2, so both paths produce the
 * same badge.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.contract.SingleMediaEstimate

class PhotoEstimateContent(
    private val photoEstSaved: Long,
    private val classId: Int,
) {
    @Composable
    operator fun invoke() {
        // Nesting stops after one level, because the inner instances use 1 or 2, which draw text
        // and create no further instance.
        when (classId) {
            0 ->
                Surface(
                    color =
                        MaterialTheme.colorScheme
                            .primaryContainer
                            .copy(alpha = 0.8f),
                    shape = RoundedCornerShape(8.dp),
                    content = { PhotoEstimateContent(photoEstSaved, 1)() },
                )

            // The text puts "≈ −" in front of the saved amount as formatted by formatCompactMb.
            // The "tnum" feature gives every digit the same width, so the badge does not shift in
            // width as the number changes.
            1 ->
                Text(
                    text = "≈ −${photoEstSaved.formatCompactMb()}",
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style =
                        MaterialTheme.typography.labelMedium.copy(
                            fontFeatureSettings = "tnum",
                        ),
                )

            2 ->
                Text(
                    text = "≈ −${photoEstSaved.formatCompactMb()}",
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style =
                        MaterialTheme.typography.labelMedium.copy(
                            fontFeatureSettings = "tnum",
                        ),
                )

            else ->
                Surface(
                    color =
                        MaterialTheme.colorScheme
                            .primaryContainer
                            .copy(alpha = 0.8f),
                    shape = RoundedCornerShape(8.dp),
                    content = { PhotoEstimateContent(photoEstSaved, 2)() },
                )
        }
    }
}

/** The estimate chip at the end of a section header: "≈ −1.2 MB" on a tinted pill. */
@Composable
fun QuickEstimateChip(estimatedSavedBytes: Long) {
    PhotoEstimateContent(estimatedSavedBytes, 0)()
}

/**
 * One sampled file's estimate: before and after sizes per file, where the sample came from, and
 * the percent saved.
 */
@Composable
fun LiveEstimateBanner(estimate: SingleMediaEstimate, perLabel: String, contextLabel: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.8f),
        shape = RoundedCornerShape(12.dp),
    ) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    text = "${formatBytes(estimate.beforeBytes)} \u2192 \u2248 ${formatBytes(estimate.afterBytes)} $perLabel",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge.copy(fontFeatureSettings = "tnum"),
                )
                Text(
                    text = contextLabel,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Text(
                text = "\u2212${estimate.savedPercent}%",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium.copy(fontFeatureSettings = "tnum"),
            )
        }
    }
}
