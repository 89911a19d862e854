/*
 * Three small home-screen composables that share one restart lambda in compiled form: the speed
 * test card, the stats header and the box that animates a section in.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.contract.BenchmarkState
import com.cylenex.mycompress.ui.contract.SavedTotals
import com.cylenex.mycompress.ui.contract.StorageOverview
import com.cylenex.mycompress.ui.icons.MyCompressIcons

/** Runs the style's entrance once per composition of the section and draws the content through it. */
@Composable
fun SectionMotionBox(style: SectionMotionStyle, content: @Composable () -> Unit) {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(style) { animateSectionMotion(progress, style) }
    // Full slide distance of the styles that move; the layer scales it per style.
    val distance = with(LocalDensity.current) { 24.dp.toPx() }
    Box(Modifier.graphicsLayer(SectionMotionLayer(progress, style, distance))) { content() }
}

/** The speed test card: its body is SpeedBenchmarkHomeCardLambda, with the last status line as subtitle. */
@Composable
fun SpeedBenchmarkHomeCard(benchmark: BenchmarkState, onRunBenchmark: () -> Unit) {
    AppSectionCard(contentPadding = 0.dp) {
        SpeedBenchmarkHomeCardLambda(
            benchmark.lastResult, benchmark, onRunBenchmark,
            benchmark.message ?: "MozJPEG and Turbo on sample photos", 0,
        )()
    }
}

/**
 * Everything saved so far, split by kind, with the compressed-file count in the corner and the
 * device's free space in the subtitle.
 */
@Composable
fun CompactStatsHeaderCard(savedTotals: SavedTotals, storageOverview: StorageOverview) {
    AppSectionCard(
        title = "${formatBytes(savedTotals.totalSavedBytes)} saved",
        subtitle = "${formatBytes(storageOverview.freeBytes)} free of ${formatBytes(storageOverview.totalBytes)}",
        icon = MyCompressIcons.SqueezedFileLogo,
        action = {
            Surface(shape = RoundedCornerShape(10.dp), color = MaterialTheme.colorScheme.primaryContainer) {
                SavedFilesCount(savedTotals)
            }
        },
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StatChip("Photos", formatBytes(savedTotals.imageSavedBytes), MyCompressIcons.Photo, Modifier.weight(1f))
            StatChip("Videos", formatBytes(savedTotals.videoSavedBytes), MyCompressIcons.Video, Modifier.weight(1f))
            StatChip("Archives", formatBytes(savedTotals.archiveSavedBytes), MyCompressIcons.ArchiveFile, Modifier.weight(1f))
        }
    }
}
