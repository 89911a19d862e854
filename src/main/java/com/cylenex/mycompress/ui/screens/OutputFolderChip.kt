/*
 * Draws small pieces of the compression screen, each from the state or data passed in: the
 * output-folder label, a folder icon with a count badge, the snackbar host, the compressed-file
 * count, the percent-saved badge and a scrollable crash log. None of them keeps state of its own;
 * the State and MutableState parameters are read during composition, so their changes redraw the
 * piece that reads them.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.SavedTotals
import com.cylenex.mycompress.ui.contract.SingleMediaEstimate
import com.cylenex.mycompress.ui.icons.MyCompressIcons

/**
 * Holds the settings so Content can read the output label without taking it as a parameter.
 */
internal class OutputFolderChip(
    private val settings: CompressSettings,
) {
    /**
     * Shows only the final path segment, so deep output paths fit on one line.
     */
    @Composable
    fun Content() {
        // Path label: last segment of the current output root
        Row(
            modifier              = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment     = Alignment.CenterVertically,
        ) {
            // The folder icon has a null content description, so it is decorative and the text
            // next to it carries the meaning.
            Icon(
                imageVector        = MyCompressIcons.Folder,
                contentDescription = null,
                modifier           = Modifier.size(13.dp),
                tint               = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(4.dp))
            // substringAfterLast returns the whole string when there is no '/', so
            // "Pictures/MyCompress" shows "MyCompress" and a bare "MyCompress" shows unchanged.
            Text(
                text       = settings.outputBaseLabel.substringAfterLast('/'),
                color      = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                maxLines   = 1,
                style      = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Taking State rather than Int means the badge lambda reads the value itself, so a count change
 * redraws the badge.
 */
@Composable
private fun BadgedNavIcon(badgeCount: State<Int>) {
    // The badge is drawn only for counts above zero, so zero or negative counts leave a plain
    // folder icon.
    BadgedBox(
        badge = {
            if (badgeCount.value > 0) {
                Badge { Text(badgeCount.value.toString()) }
            }
        },
    ) {
        Icon(imageVector = MyCompressIcons.Folder, contentDescription = null)
    }
}

@Composable
private fun AppSnackbarHost(hostState: SnackbarHostState) {
    SnackbarHost(hostState = hostState)
}

@Composable
internal fun SavedFilesCount(totals: SavedTotals) {
    // A total of 12 renders as "12 files"; the word is not singularised for 1.
    Text(
        text       = "${totals.totalCompressedFiles} files",
        modifier   = Modifier.padding(horizontal = 11.dp, vertical = 5.dp),
        color      = MaterialTheme.colorScheme.onPrimaryContainer,
        fontWeight = FontWeight.SemiBold,
        // Tabular figures keep the count from jittering as it changes
        style      = MaterialTheme.typography.labelMedium.copy(fontFeatureSettings = "tnum"),
    )
}

@Composable
private fun SavedPercentBadge(estimate: SingleMediaEstimate) {
    // The prefix is the Unicode minus sign, not a hyphen, so a savedPercent of 40 reads "−40%".
    Text(
        text       = "\u2212${estimate.savedPercent}%",
        modifier   = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        color      = MaterialTheme.colorScheme.onPrimary,
        fontWeight = FontWeight.Bold,
        style      = MaterialTheme.typography.labelMedium.copy(fontFeatureSettings = "tnum"),
    )
}

/**
 * The log is read through the MutableState during composition, so new text appearing in it redraws
 * this view.
 */
@Composable
private fun CrashLogText(crashLog: MutableState<String>) {
    // heightIn caps the box at 340dp and verticalScroll lets longer logs scroll inside it instead
    // of pushing the rest of the layout down.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 340.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        // ifBlank swaps in the placeholder for an empty or whitespace-only log; monospace keeps
        // stack-trace columns aligned.
        Text(
            text       = crashLog.value.ifBlank { "No crashes recorded." },
            fontFamily = FontFamily.Monospace,
            style      = MaterialTheme.typography.bodySmall,
        )
    }
}
