/*
 * Renders the body of the home screen's speed test card: an outer column holding a
 * header row (icon surface, weighted title and subtitle column, run button) and, once a
 * DualBenchmarkResult exists, a divider and a row of two badges.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cylenex.mycompress.ui.contract.BenchmarkState
import com.cylenex.mycompress.ui.contract.DualBenchmarkResult

import java.util.Locale

import kotlin.math.roundToInt

/**
 * Composable content of the home screen's speed test card; lastResult is the nullable result, benchmark
 * is the BenchmarkState, onRunBenchmark is the click handler and subtitle is a String.
 */
class SpeedBenchmarkHomeCardBody(
    @JvmField val lastResult: Any?,
    @JvmField val benchmark: Any?,
    @JvmField val onRunBenchmark: Function<*>,
    @JvmField val subtitle: Any?,
    @JvmField val classId: Int,
) {

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        val state = benchmark as BenchmarkState
        val result = lastResult as DualBenchmarkResult?
        // The header row and the optional result row sit inside a full-width padded
        // column, spaced 9 apart.
        val horizontal = Alignment.Start
        // Outer column: header row, then the optional result row
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 15.dp, vertical = 13.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalAlignment = horizontal,
        ) {
            // Header row: icon, title and subtitle, run button
            val vertical = Alignment.CenterVertically
            // The row centers its children vertically and lays them out from the start.
            Row(Modifier.fillMaxWidth(), verticalAlignment = vertical) {
                // The icon background is primaryContainer with 0.72 passed as alpha. It is
                // read from the current color scheme each time this group composes.
                val iconBackground = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.72f)
                val iconSize = 34f
                // The icon is a 34-unit rounded square with a 10 corner radius. Its inner
                // content comes from a shared lambda.
                Surface(
                    Modifier.size(iconSize.dp), shape = RoundedCornerShape(10.dp), color = iconBackground,
                    content = SharedSlotContent.speedBoltIcon,
                )
                val iconGap = 11f
                Spacer(Modifier.width(iconGap.dp))

                // Title and subtitle column
                Column(Modifier.weight(1f), horizontalAlignment = horizontal) {
                    val weight = FontWeight.Bold
                    Text(
                        "Engine Speed Test", color = MaterialTheme.colorScheme.onSurface, fontWeight = weight,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // Here subtitle must be a String, and any other type fails the cast.
                    Text(
                        subtitle as String, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // This closes the text column node, so the spacer and button that follow
                // belong to the header row.
                val buttonGap = 8f
                Spacer(Modifier.width(buttonGap.dp))

                // Run button, disabled while a benchmark is running
                // The button is disabled while isRunning is true, so tapping again cannot
                // start a second benchmark.
                val enabled = !state.isRunning
                // The corner radius reuses the 11 icon gap, and the height of 34 matches the
                // icon so the header row stays even.
                val horizontalPadding = 12f
                val verticalPadding = 4f
                FilledTonalButton(
                    onClick = onRunBenchmark as () -> Unit,
                    modifier = Modifier.height(iconSize.dp),
                    enabled = enabled,
                    shape = RoundedCornerShape(iconGap.dp),
                    contentPadding = PaddingValues(horizontal = horizontalPadding.dp, vertical = verticalPadding.dp),
                ) {
                    // A spinner while the test runs; otherwise the label offers a first or a
                    // repeated run.
                    if (state.isRunning) {
                        SharedSlotContent.progressIndicator()
                    } else {
                        Text(if (result == null) "Run test" else "Run again", style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
            // This closes the header row node and returns to the outer column.

            // Result row, shown once a benchmark has finished
            if (result != null) {
                // The divider is outlineVariant with 0.3 passed as alpha, and it separates
                // the header from the results.
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.3f))
                // The two badges sit side by side, top aligned and spaced 8 apart.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Locale.US fixes the decimal point on every device. For example, 12.345
                    // MB/s with a saving ratio of 0.437 formats as "12.3 MB/s (−44%)", since
                    // 43.7 rounds to 44.
                    val locale = Locale.US
                    // Both badges have weight 1, so each takes half of the row width left
                    // after the 8 gap.
                    MiniSpeedBadge("MozJPEG",
                            String.format(locale, "%.1f MB/s (−%d%%)", result.mozJpegMbPerSec,
                                    (result.mozJpegSavingRatio * 100.0f).roundToInt()),
                            Modifier.weight(1f))
                    MiniSpeedBadge("Turbo",
                            String.format(locale, "%.1f MB/s (−%d%%)", result.turboMbPerSec,
                                    (result.turboSavingRatio * 100.0f).roundToInt()),
                            Modifier.weight(1f))
                }
            }
        }
    }
}
