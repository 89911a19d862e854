/*
 * Draws a small badge showing an estimated photo saving by nesting instances of itself. A classId
 * of 0 or above 2 draws a rounded, tinted Surface whose content is a new instance with classId 1
 * or 2, and those two draw the text. The text is identical for 1 and 2, so both paths produce the
 * same badge.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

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
