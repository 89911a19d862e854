/*
 * Draws one fixed piece of home-screen content: a label alone, or an icon, a spacer and a label,
 * chosen by an integer given at construction. Each call to invoke emits these elements one after
 * another into whatever composable layout calls it, and that layout places them. The spacers set
 * only a width, so they open a gap only when the caller lays its children out horizontally.
 * Colours and text styles come from the current MaterialTheme, so they follow the active theme.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.contract.BenchmarkState
import com.cylenex.mycompress.ui.contract.SavedTotals
import com.cylenex.mycompress.ui.contract.StorageOverview
import com.cylenex.mycompress.ui.icons.MyCompressIcons

// Shared button and card contents of the home screen; classId selects which one is drawn.
class HomeButtonLabel(private val classId: Int) {
  /**
   * The result depends only on classId, which is a constructor value and cannot change, so one
   * instance draws the same content on every recomposition.
   */
  @Composable
  fun invoke(scope: Any) {
    // Cases are matched by exact value. Any classId outside 0 to 28, including negative ones,
    // falls to the else branch.
    when (classId) {
      0 -> {
        // Case 0 is the only icon given a content description. The other icons pass null, so
        // accessibility services skip them and read only the label beside them.
        Icon(
          imageVector = MyCompressIcons.Folder,
          contentDescription = "Open output folder",
          modifier = Modifier.size(17.dp),
        )
        // Icons sized 17dp sit with a 5dp gap here and in case 10, while most 18dp icons get a 6dp
        // gap.
        Spacer(
          modifier = Modifier.width(5.dp),
        )
        Text(
          text = "Output",
          style = MaterialTheme.typography.labelLarge,
        )
      }
      1 -> {
        Icon(
          imageVector = MyCompressIcons.Folder,
          contentDescription = null,
          modifier = Modifier.size(18.dp),
        )
        Spacer(
          modifier = Modifier.width(6.dp),
        )
        Text(
          text = "Open Folder",
        )
      }
      2 -> {
        Text(
          text = "Folder",
        )
      }
      // Cases 3, 4 and 15 draw the same "Clear" label, so the same text can appear under several
      // ids.
      3 -> {
        Text(
          text = "Clear",
        )
      }
      4 -> {
        Text(
          text = "Clear",
        )
      }
      5 -> {
        // This is the only label tinted with the theme's error colour. The other labels keep the
        // default text colour.
        Text(
          text = "Empty",
          color = MaterialTheme.colorScheme.error,
        )
      }
      6 -> {
        Text(
          text = "Cancel",
        )
      }
      7 -> {
        Icon(
          imageVector = MyCompressIcons.Play,
          contentDescription = null,
          modifier = Modifier.size(18.dp),
        )
        Spacer(
          modifier = Modifier.width(6.dp),
        )
        Text(
          text = "Resume",
        )
      }
      8 -> {
        Text(
          text = "Cancel",
        )
      }
      9 -> {
        Icon(
          imageVector = MyCompressIcons.Folder,
          contentDescription = null,
          modifier = Modifier.size(18.dp),
        )
        Spacer(
          modifier = Modifier.width(6.dp),
        )
        Text(
          text = "Folder",
        )
      }
      10 -> {
        Icon(
          imageVector = MyCompressIcons.Share,
          contentDescription = null,
          modifier = Modifier.size(17.dp),
        )
        Spacer(
          modifier = Modifier.width(5.dp),
        )
        Text(
          text = "Share",
        )
      }
      11 -> {
        Text(
          text = "Done",
        )
      }
      12 -> {
        Text(
          text = "Done",
        )
      }
      13 -> {
        // This is a small caption in onSurfaceVariant colour, not a button label, and it has no
        // icon.
        Text(
          text = "Never commits larger outputs · originals stay protected",
          style = MaterialTheme.typography.labelSmall,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
      }
      14 -> {
        Icon(
          imageVector = MyCompressIcons.Pause,
          contentDescription = null,
          modifier = Modifier.size(18.dp),
        )
        Spacer(
          modifier = Modifier.width(6.dp),
        )
        Text(
          text = "Pause",
        )
      }
      15 -> {
        Text(
          text = "Clear",
        )
      }
      16 -> {
        Text(
          text = "Pause",
        )
      }
      17 -> {
        Text(
          text = "View Progress",
        )
      }
      18 -> {
        Text(
          text = "Resume",
        )
      }
      19 -> {
        Text(
          text = "View Progress",
        )
      }
      20 -> {
        Icon(
          imageVector = MyCompressIcons.Folder,
          contentDescription = null,
          modifier = Modifier.size(18.dp),
        )
        Spacer(
          modifier = Modifier.width(6.dp),
        )
        Text(
          text = "Open Folder",
        )
      }
      21 -> {
        Text(
          text = "Details",
        )
      }
      22 -> {
        Text(
          text = "Dismiss",
        )
      }
      23 -> {
        Text(
          text = "Dismiss",
        )
      }
      24 -> {
        // Cases 24 and 25 use labelMedium for a more compact label than the default text style.
        Text(
          text = "+ Folder",
          style = MaterialTheme.typography.labelMedium,
        )
      }
      25 -> {
        Text(
          text = "+ Add",
          style = MaterialTheme.typography.labelMedium,
        )
      }
      26 -> {
        Text(
          text = "Dismiss",
        )
      }
      27 -> {
        // There is no size modifier, so the icon takes the Icon default size. The 8dp gap is the
        // widest here, and SemiBold replaces the weight that titleSmall would give.
        Icon(
          imageVector = MyCompressIcons.Photo,
          contentDescription = null,
        )
        Spacer(
          modifier = Modifier.width(8.dp),
        )
        Text(
          text = "Photos & Videos",
          fontWeight = FontWeight.SemiBold,
          style = MaterialTheme.typography.titleSmall,
        )
      }
      28 -> {
        // This branch pairs a 17dp icon with a 6dp gap, unlike the 17dp/5dp pair in cases 0 and
        // 10.
        Icon(
          imageVector = MyCompressIcons.ArchiveFile,
          contentDescription = null,
          modifier = Modifier.size(17.dp),
        )
        Spacer(
          modifier = Modifier.width(6.dp),
        )
        Text(
          text = "Files",
        )
      }
      else -> {
        // This matches case 9 in icon and text, but the icon is 17dp instead of 18dp.
        Icon(
          imageVector = MyCompressIcons.Folder,
          contentDescription = null,
          modifier = Modifier.size(17.dp),
        )
        Spacer(
          modifier = Modifier.width(6.dp),
        )
        Text(
          text = "Folder",
        )
      }
    }
  }
}

/*
 * Three small home-screen composables: the speed test card, the stats header and the box that
 * animates a section in.
 */
/** Runs the style's entrance once per composition of the section and draws the content through it. */
@Composable
fun SectionMotionBox(style: SectionMotionStyle, content: @Composable () -> Unit) {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(style) { animateSectionMotion(progress, style) }
    // Full slide distance of the styles that move; the layer scales it per style.
    val distance = with(LocalDensity.current) { 24.dp.toPx() }
    Box(Modifier.graphicsLayer(SectionMotionLayer(progress, style, distance))) { content() }
}

/** The speed test card: its body is SpeedBenchmarkHomeCardBody, with the last status line as subtitle. */
@Composable
fun SpeedBenchmarkHomeCard(benchmark: BenchmarkState, onRunBenchmark: () -> Unit) {
    AppSectionCard(contentPadding = 0.dp) {
        SpeedBenchmarkHomeCardBody(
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
