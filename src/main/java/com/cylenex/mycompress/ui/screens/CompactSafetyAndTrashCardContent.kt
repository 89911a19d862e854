/*
 * The output, originals and trash card: where outputs are written, what happens to originals once
 * their copies are saved, whether duplicates are skipped, and the 7-day trash, whose sheet opens
 * through the shared showTrashSheet holder.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.OriginalsPolicy
import com.cylenex.mycompress.ui.icons.MyCompressIcons
import kotlin.enums.EnumEntries

@Composable
fun CompactSafetyAndTrashCard(
    state: MyCompressUiState,
    onPickOutputBaseFolder: () -> Unit,
    onResetOutputBaseFolder: () -> Unit,
    onOpenCompressedFolder: () -> Unit,
    onSelectOriginalsPolicy: (OriginalsPolicy) -> Unit,
    onToggleDefaultSkipDuplicates: (Boolean) -> Unit,
    onEmptyTrash: () -> Unit,
    showTrashSheet: MutableState<Boolean>,
) {
    CompactSettingsCard(title = "Output & safety", subtitle = state.settings.originalsPolicy.shortLabel, icon = MyCompressIcons.Trash) {
        CompactSafetyAndTrashCardContent(
            OriginalsPolicy.entries, state.settings, onSelectOriginalsPolicy, onPickOutputBaseFolder,
            onOpenCompressedFolder, onResetOutputBaseFolder, onToggleDefaultSkipDuplicates,
            { showTrashSheet.value = true }, state, onEmptyTrash,
        )
    }
}

/*
 * Renders the body of a compact settings card inside a Column. It has three parts: a row for the
 * output base folder, a segmented selector for the originals policy with an animated hint, and a
 * row with the skip-duplicates default and the trash controls. It holds no state of its own. Every
 * value shown is read from settings and state, and every tap is forwarded to a caller-supplied
 * callback. So the display changes only when the caller passes new settings or state and the card
 * recomposes.
 */
/** Body of the compact "output folder, originals policy and trash" settings card. */
@Composable
private fun ColumnScope.CompactSafetyAndTrashCardContent(
    policies: EnumEntries<OriginalsPolicy>,
    settings: CompressSettings,
    onSelectOriginalsPolicy: (OriginalsPolicy) -> Unit,
    onPickOutputBaseFolder: () -> Unit,
    onOpenCompressedFolder: () -> Unit,
    onResetOutputBaseFolder: () -> Unit,
    onToggleDefaultSkipDuplicates: (Boolean) -> Unit,
    onOpenTrashSheet: () -> Unit,
    state: MyCompressUiState,
    onEmptyTrash: () -> Unit
) {
    // The folder label takes the leftover width and is cut to one ellipsized line, so the
    // fixed-height buttons beside it always stay visible.
    Row(
        modifier = Modifier.Companion.fillMaxWidth(),
        verticalAlignment = Alignment.Companion.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The trailing slash is appended to whatever label the settings hold. The weight modifier
        // resolves through the enclosing Row's scope.
        Text(
            settings.outputBaseLabel + "/",
            modifier = Modifier.Companion.weight(1f),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium
        )
        FilledTonalButton(
            onPickOutputBaseFolder,
            modifier = Modifier.Companion.height(30.dp),
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
        ) {
            Text(
                "选择/更改",
                style = MaterialTheme.typography.labelSmall
            )
        }
        OutlinedButton(
            onOpenCompressedFolder,
            modifier = Modifier.Companion.height(30.dp),
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
        ) {
            Text(
                "查看",
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The clear button exists only while a tree URI is set. With a null URI the row shows just
        // the pick and view buttons.
        if (settings.outputBaseTreeUri != null) {
            TextButton(
                onResetOutputBaseFolder,
                modifier = Modifier.Companion.height(30.dp),
                contentPadding = PaddingValues(
                    horizontal = 6.dp,
                    vertical = 2.dp
                )
            ) {
                Text(
                    "清除",
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
    // Fall back to the first policy when the current one is not among the entries
    val policyIndex = policies.indexOf(settings.originalsPolicy).let {
        // indexOf returns -1 for a policy missing from the entries, and this maps that case to
        // index 0.
        if (it >= 0) it else 0
    }
    // Labels and selectedIndex follow the order of policies, so the index handed to onSelect maps
    // back through policies[it] to the same entry.
    CompactSegmentedRow(
        options = policies.map { it.shortLabel },
        selectedIndex = policyIndex,
        onSelect = {
            onSelectOriginalsPolicy(policies[it])
        })
    // The animation is keyed on the hint text itself, so the crossfade runs only when the hint
    // string changes. The 150 ms fade-in overlaps the 100 ms fade-out.
    AnimatedContent(
        targetState = settings.originalsPolicy.shortHint,
        transitionSpec = {
            fadeIn(tween(150)) togetherWith fadeOut(tween(100))
        },
        label = "policyHint"
    ) { hint ->
        Text(
            hint,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onPrimaryContainer
        )
    }
    Row(
        modifier = Modifier.Companion.fillMaxWidth(),
        verticalAlignment = Alignment.Companion.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The chip sends the negated current value instead of toggling locally. Its checked look
        // flips only after the caller updates settings.
        FilterChip(
            selected = settings.skipDuplicatesByDefault,
            onClick = {
                onToggleDefaultSkipDuplicates(!settings.skipDuplicatesByDefault)
            },
            label = @Composable { Text("默认跳过重复内容") })
        // The spacer absorbs the free width, pushing the trash buttons to the row's end.
        Spacer(Modifier.Companion.weight(1f))
        OutlinedButton(
            onOpenTrashSheet,
            modifier = Modifier.Companion.height(32.dp),
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
        ) {
            // The count is appended only when items exist. For example, three trash items add "
            // (3)" to the label.
            Text(
                if (state.trashItems.isEmpty()) "回收站" else "回收站 (${state.trashItems.size})",
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The empty-trash button appears only when there is something to empty.
        if (state.trashItems.isNotEmpty()) {
            TextButton(
                onEmptyTrash,
                modifier = Modifier.Companion.height(32.dp),
                contentPadding = PaddingValues(
                    horizontal = 6.dp,
                    vertical = 2.dp
                )
            ) {
                Text(
                    "清空",
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}
