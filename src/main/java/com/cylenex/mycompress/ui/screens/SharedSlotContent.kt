/*
 * Keeps fixed composable lambdas as properties of a singleton object, so each lambda is created
 * once and the same instance can be handed to any slot that takes `@Composable () -> Unit`, such
 * as a title, icon or label. Most entries are either short text labels in the labelSmall style or
 * icons tinted with the primary colour and centred in a Box. `appTitle` reuses `logoIcon` as the
 * content of its Surface. `settingsTopBar` takes its title from `settingsTitle` in this object.
 * Label text is hard-coded rather than read from string resources.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.icons.MyCompressIcons

// Shared composable content blocks used by the home and settings screens.
object SharedSlotContent {

    /**
     * The icon is 19 dp and carries no content description, so accessibility services treat it as
     * decorative. The Box centres it in whatever space the parent gives it, which in `appTitle` is
     * the 32 dp Surface.
     */
    val logoIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                MyCompressIcons.SqueezedFileLogo,
                contentDescription = null,
                modifier = Modifier.size(19.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }

    val activityLabel: @Composable () -> Unit = {
        Text("Activity")
    }

    val allLabel: @Composable () -> Unit = {
        Text("All")
    }

    val compressLabel: @Composable () -> Unit = {
        Text("Compress")
    }

    /**
     * Unlike the decorative icons here, this one has a content description, "Back", so
     * accessibility services announce it.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(MyCompressIcons.ArrowBack, contentDescription = "Back")
    }

    val turboLabel: @Composable () -> Unit = {
        Text("Turbo 4×", style = MaterialTheme.typography.labelSmall)
    }

    val pngToWebpLabel: @Composable () -> Unit = {
        Text("PNG→WebP", style = MaterialTheme.typography.labelSmall)
    }

    val keepExifLabel: @Composable () -> Unit = {
        Text("Keep EXIF", style = MaterialTheme.typography.labelSmall)
    }

    val muteLabel: @Composable () -> Unit = {
        Text("Mute", style = MaterialTheme.typography.labelSmall)
    }

    /**
     * The text is always the fixed "100%". Its onPrimary colour only reads well on a container
     * filled with the primary colour.
     */
    val percentBadge: @Composable () -> Unit = {
        Text(
            "100%",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            fontWeight = FontWeight.Bold,
            // Tabular figures keep the percentage width stable
            style = MaterialTheme.typography.labelLarge.copy(fontFeatureSettings = "tnum")
        )
    }

    /**
     * Same Box-and-tint pattern as `logoIcon`, but 1 dp smaller, at 18 dp.
     */
    val folderIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                MyCompressIcons.Folder,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }

    val appTitle: @Composable () -> Unit = {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 32 dp rounded tile uses primaryContainer at 78% alpha as its background, and
            // `logoIcon` fills it as content.
            Surface(
                modifier = Modifier.size(32.dp),
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.78f),
                content = logoIcon
            )
            // The 10 dp gap keeps the logo tile from touching the title text.
            Spacer(Modifier.width(10.dp))
            Text(
                "My Compressor",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge
            )
        }
    }

    val speedBoltIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                MyCompressIcons.SpeedBolt,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }

    /**
     * No progress value is passed, so the indicator is indeterminate. It is 18 dp with a 2 dp
     * stroke, matching the size of the 18 dp icons above.
     */
    val progressIndicator: @Composable () -> Unit = {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
    }

    /**
     * This repeats the text and style of `keepExifLabel`, but it is a separate instance, so
     * editing one label leaves the other unchanged. The same holds for `muteOptionLabel`,
     * `turboOptionLabel` and `pngToWebpOptionLabel`.
     */
    val keepExifOptionLabel: @Composable () -> Unit = {
        Text("Keep EXIF", style = MaterialTheme.typography.labelSmall)
    }

    val muteOptionLabel: @Composable () -> Unit = {
        Text("Mute", style = MaterialTheme.typography.labelSmall)
    }

    val chargingOnlyLabel: @Composable () -> Unit = {
        Text("Charging only", style = MaterialTheme.typography.labelSmall)
    }

    val idleOnlyLabel: @Composable () -> Unit = {
        Text("Idle only", style = MaterialTheme.typography.labelSmall)
    }

    val skipDuplicatesLabel: @Composable () -> Unit = {
        Text("Skip Duplicates", style = MaterialTheme.typography.labelSmall)
    }

    val diagnosticLogsLabel: @Composable () -> Unit = {
        Text("Diagnostic Logs")
    }

    val settingsTitle: @Composable () -> Unit = {
        Text(
            "Settings",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleLarge
        )
    }

    /**
     * TopAppBar is marked experimental in Material3, so the opt-in is needed to compile. The
     * background container colour makes the bar blend with the screen behind it.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    val settingsTopBar: @Composable () -> Unit = {
        TopAppBar(
            title = settingsTitle,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.background
            )
        )
    }

    val hexLabel: @Composable () -> Unit = {
        Text("Hex")
    }

    val turboOptionLabel: @Composable () -> Unit = {
        Text("Turbo 4×", style = MaterialTheme.typography.labelSmall)
    }

    val pngToWebpOptionLabel: @Composable () -> Unit = {
        Text("PNG→WebP", style = MaterialTheme.typography.labelSmall)
    }
}
