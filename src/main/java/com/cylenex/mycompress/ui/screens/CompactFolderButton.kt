/*
 * The settings variant of ClickActionContent (any classId outside 0 to 7): a compact filled tonal
 * button with the folder icon and label, bound to the one click callback it is given. The
 * auto-compress card shows it in its header to add a watched folder.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.material3.FilledTonalButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun CompactFolderButton(onClick: () -> Unit) {
    val horizontal = 11f
    val vertical = 4f
    // The arguments are start, top, end and bottom, which gives 11 dp on each side
    // and 4 dp above and below.
    val padding = PaddingValues(horizontal.dp, vertical.dp, horizontal.dp, vertical.dp)
    // A fixed 32 dp height minus the 4 dp top and bottom padding leaves 24 dp for
    // the label.
    FilledTonalButton(onClick, Modifier.height(32.dp), contentPadding = padding) { HomeButtonLabel(29).invoke(this) }
}
