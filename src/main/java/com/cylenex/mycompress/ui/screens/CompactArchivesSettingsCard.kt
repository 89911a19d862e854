/*
 * Renders the compression level slider and the archive format picker inside a caller's column.
 * While the finger drags, the slider writes whole levels into the shared zstdSlider state.
 * onArchiveLevelChange runs only when the drag ends, with the value then held in that state. The
 * label shows liveLevel exactly as the caller passes it. The format picker turns a segment index
 * into the ArchiveFormat at that position in ArchiveFormat.entries.
 * CompactArchivesSettingsCard holds the slider state, resets it from the saved level and reports
 * levels as whole numbers.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.contract.ArchiveFormat
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.icons.MyCompressIcons
import kotlin.math.roundToInt

@Composable
fun CompactArchivesSettingsCard(
    settings: CompressSettings,
    onArchiveLevelChange: (Int) -> Unit,
    onSelectArchiveFormat: (ArchiveFormat) -> Unit,
) {
    val zstdSlider = remember { mutableFloatStateOf(settings.archiveLevel.toFloat()) }
    LaunchedEffect(settings.archiveLevel) { syncZstdSlider(settings, zstdSlider) }
    CompactSettingsCard(title = "Archives", subtitle = settings.archiveFormat.label, icon = MyCompressIcons.ArchiveFile) {
        CompactArchivesSettingsCardBody(settings, onSelectArchiveFormat, zstdSlider.floatValue.roundToInt(), zstdSlider) { level ->
            onArchiveLevelChange(level.roundToInt())
        }.invoke(this)
    }
}

internal class CompactArchivesSettingsCardBody(
    private val settings: CompressSettings,
    private val onSelectArchiveFormat: (ArchiveFormat) -> Unit,
    private val liveLevel: Int,
    private val zstdSlider: MutableFloatState,
    private val onArchiveLevelChange: (Float) -> Unit,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed 64dp width plus the OpenType "tnum" feature (tabular, equal-width digits)
            // keep the slider from shifting as the number goes from one to two digits.
            Text(
                "Level $liveLevel",
                modifier = Modifier.width(64.dp),
                style = MaterialTheme.typography.labelLarge.copy(fontFeatureSettings = "tnum"),
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary,
            )
            Slider(
                value = zstdSlider.floatValue,
                onValueChange = { value ->
                    zstdSlider.floatValue = kotlin.math.round(value).coerceIn(1f, 19f)
                },
                valueRange = 1f..19f,
                // 17 steps give one stop per whole level from 1 to 19.
                steps = 17,
                onValueChangeFinished = {
                    // Commit once, when the finger comes off the slider.
                    onArchiveLevelChange(zstdSlider.floatValue)
                },
                modifier = Modifier.weight(1f).height(28.dp),
            )
        }
        CompactSegmentedRow(
            options = ArchiveFormat.entries.map { it.label },
            selectedIndex = ArchiveFormat.entries.indexOf(settings.archiveFormat).coerceAtLeast(0),
            onSelect = { index -> onSelectArchiveFormat(ArchiveFormat.entries[index]) },
        )
    }
}
