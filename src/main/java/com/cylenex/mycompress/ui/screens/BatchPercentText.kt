/*
 * Shows the animated overall batch percent in one of three compact forms. The badge form does not
 * draw the number itself. It wraps the plain padded form by building a second instance with
 * classId 2 and invoking it inside a tinted surface. Every form prints the integer followed by a
 * percent sign, so 42 shows as "42%".
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// classId picks the content: 0 the tinted percent badge, 1 the percent with caption, else the padded percent.
class BatchPercentText(
    val animatedOverallPercent: Int,
    val classId: Int
) {

    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.primaryContainer
                ) {
                    // Any classId other than 0 or 1 reaches the plain text branch. Passing 2 here
                    // keeps the badge from recursing into itself.
                    BatchPercentText(animatedOverallPercent, 2)()
                }
            }
            1 -> {
                Column(
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                    horizontalAlignment = Alignment.End
                ) {
                    // The tnum feature asks for tabular digits, so every digit has the same width.
                    // This keeps the text from jittering as the animated percent changes.
                    Text(
                        text = "$animatedOverallPercent%",
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.titleMedium.copy(fontFeatureSettings = "tnum")
                    )
                    Text(
                        text = "Compressing",
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            else -> {
                Text(
                    text = "$animatedOverallPercent%",
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleMedium.copy(fontFeatureSettings = "tnum")
                )
            }
        }
    }
}
