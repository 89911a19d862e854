/*
 * Draws the app-update card as a Compose layout: a tappable header with an icon tile, title,
 * subtitle, status badge and optional chevron, then a progress bar while a download runs, then a
 * divider and a row that switches automatic update checks on or off. Every input is a constructor
 * val fixed when the object is built, so showing changed state takes a new instance. Taps are
 * never handled here; they are passed back through the callback lambdas. Drawing the icon and
 * badge is left to UpdateStatusIcon and UpdateBadge. MyCloudStyleUpdateCard works out these inputs
 * from the UI state and draws the content on a card surface.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.components.AppCardDefaults
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.UpdateDownloadState
import com.cylenex.mycompress.ui.contract.UpdateUiState
import com.cylenex.mycompress.ui.icons.MyCompressIcons

/**
 * A release newer than the installed build is highlighted; once it is downloaded and verified the
 * header installs it, and otherwise the header starts a check.
 */
@Composable
fun MyCloudStyleUpdateCard(
    state: MyCompressUiState,
    onToggleCheckUpdates: (Boolean) -> Unit,
    onCheckUpdatesNow: () -> Unit,
    onUpdateNow: () -> Unit,
) {
    val update = state.update
    val dlState = update.downloadState
    val release = update.availableUpdate?.takeIf { it.versionCode > update.installedVersionCode }
    val isDownloading = dlState is UpdateDownloadState.Downloading
    val subtitleText = when {
        dlState is UpdateDownloadState.Error -> dlState.message
        dlState is UpdateDownloadState.Downloading -> "Downloading\u2026 ${(dlState.progressFraction.coerceIn(0f, 1f) * 100).toInt()}%"
        dlState is UpdateDownloadState.ReadyToInstall -> "v${dlState.versionName} verified \u00b7 tap to install"
        update.isChecking -> "Checking for updates\u2026"
        release != null -> "v${release.versionName} is available \u00b7 tap to check again"
        else -> "Installed v${update.installedVersionName} \u00b7 tap to check now"
    }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = AppCardDefaults.Shape,
        color = MaterialTheme.colorScheme.surfaceContainerLow,
        shadowElevation = AppCardDefaults.ShadowElevation,
    ) {
        MyCloudStyleUpdateCardContent(
            canTapAction = !update.isChecking && !isDownloading,
            hasNewUpdate = release != null,
            isReady = dlState is UpdateDownloadState.ReadyToInstall,
            onUpdateNow = onUpdateNow,
            onCheckUpdatesNow = onCheckUpdatesNow,
            dlState = dlState,
            onToggleCheckUpdates = onToggleCheckUpdates,
            settings = state.settings,
            accentColor = MaterialTheme.colorScheme.primary,
            isHighlighted = release != null,
            update = update,
            isDownloading = isDownloading,
            titleText = if (release != null) "Update available" else "App updates",
            subtitleText = subtitleText,
            badgeText = if (release != null) "v${release.versionName}" else "v${update.installedVersionName}",
        ).Content()
    }
}

/**
 * Holds no mutable state. canTapAction, hasNewUpdate and isReady decide what the header tap does.
 * isHighlighted and settings.checkUpdatesEnabled decide the colours. dlState decides the subtitle
 * colour and whether a progress bar appears.
 */
internal class MyCloudStyleUpdateCardContent(
    private val canTapAction: Boolean,
    private val hasNewUpdate: Boolean,
    private val isReady: Boolean,
    private val onUpdateNow: () -> Unit,
    private val onCheckUpdatesNow: () -> Unit,
    private val dlState: UpdateDownloadState,
    private val onToggleCheckUpdates: (Boolean) -> Unit,
    private val settings: CompressSettings,
    private val accentColor: Color,
    private val isHighlighted: Boolean,
    private val update: UpdateUiState,
    private val isDownloading: Boolean,
    private val titleText: String,
    private val subtitleText: String,
    private val badgeText: String,
) {
    @Composable
    internal fun Content() {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The header ignores taps unless canTapAction is true. A tap installs only when
            // hasNewUpdate and isReady are both true. Any other case starts a fresh check,
            // including an update that was found while isReady is false.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        enabled = canTapAction,
                        onClick = {
                            if (hasNewUpdate && isReady) onUpdateNow() else onCheckUpdatesNow()
                        },
                    )
                    .padding(horizontal = 15.dp, vertical = 13.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Fixed 38dp tile tinted with the accent colour at 15% alpha, so the icon drawn
                // inside always sits on a faint accent background.
                Surface(
                    modifier = Modifier.size(38.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = accentColor.copy(alpha = 0.15f),
                ) {
                    UpdateStatusIcon(update, isDownloading, accentColor)
                }
                Spacer(Modifier.width(13.dp))
                // weight(1f) gives the text column all the width left after the tile, badge and
                // chevron, which keeps those pinned to the right edge even when the title is long.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        titleText,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        color = if (isHighlighted) accentColor else MaterialTheme.colorScheme.onSurface,
                    )
                    // The subtitle turns to the error colour only while dlState is Error.
                    // Otherwise it uses the muted variant, and at most two lines are shown before
                    // it is cut off with an ellipsis.
                    Text(
                        subtitleText,
                        style = MaterialTheme.typography.labelSmall,
                        color = if (dlState is UpdateDownloadState.Error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Spacer(Modifier.width(8.dp))
                // The badge is filled with solid accent only when highlighted and checks are
                // enabled. Otherwise the accent is drawn at 14% alpha with checks on, or 8% with
                // them off, so turning checks off dims the badge even while highlighted.
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = if (isHighlighted && settings.checkUpdatesEnabled) {
                        accentColor
                    } else {
                        accentColor.copy(alpha = if (settings.checkUpdatesEnabled) 0.14f else 0.08f)
                    },
                ) {
                    UpdateBadge(isHighlighted, settings, accentColor, badgeText)
                }
                // The chevron appears only on a tappable, non-highlighted header, hinting that the
                // row opens a check rather than an install.
                if (canTapAction && !isHighlighted) {
                    Spacer(Modifier.width(4.dp))
                    Icon(
                        imageVector = MyCompressIcons.ChevronRight,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f),
                    )
                }
            }

            // dlState is a val, so this is-check smart-casts it and makes progressFraction
            // readable inside the block.
            if (dlState is UpdateDownloadState.Downloading) {
                Box(Modifier.padding(horizontal = 15.dp, vertical = 4.dp)) {
                    // A negative fraction means the total size is unknown
                    if (dlState.progressFraction >= 0f) {
                        // This is the determinate bar, which is filled to the fraction; 0.4 fills
                        // 40% of the width. RoundedCornerShape(50) is a percentage, which rounds
                        // both ends into a pill.
                        LinearProgressIndicator(
                            progress = { dlState.progressFraction },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(5.dp)
                                .clip(RoundedCornerShape(50)),
                            color = accentColor,
                        )
                    } else {
                        // When the fraction is negative, the bar has no progress value and
                        // animates indefinitely instead.
                        LinearProgressIndicator(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(5.dp)
                                .clip(RoundedCornerShape(50)),
                            color = accentColor,
                        )
                    }
                }
            }

            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 15.dp),
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.3f),
            )
            // Tapping anywhere on the row sends the opposite of the current setting. The switch
            // does not move until the caller passes in updated settings.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = { onToggleCheckUpdates(!settings.checkUpdatesEnabled) })
                    .padding(horizontal = 15.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "Auto-check for updates",
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    Text(
                        "Every 6h via GitHub · SHA-256 verified",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The Switch hands its new checked value straight to the same callback the row
                // uses, so both paths report the same result.
                Switch(
                    checked = settings.checkUpdatesEnabled,
                    onCheckedChange = onToggleCheckUpdates,
                )
            }
        }
    }
}
