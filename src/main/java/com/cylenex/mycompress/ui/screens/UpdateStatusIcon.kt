/*
 * Picks a compact, accent-tinted update indicator: a progress spinner while a check or download is
 * running, and a static update icon otherwise.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.cylenex.mycompress.ui.contract.UpdateUiState
import com.cylenex.mycompress.ui.icons.MyCompressIcons

/**
 * Compact state icon: a spinner while checking or downloading, otherwise the update icon.
 */
@Composable
fun UpdateStatusIcon(
    update: UpdateUiState,
    isDownloading: Boolean,
    accentColor: Color
) {
    Box(contentAlignment = Alignment.Center) {
        when {
            // Either flag alone shows the spinner, so checking and downloading look the same here.
            update.isChecking || isDownloading -> {
                // The spinner is 18dp and the icon is 20dp, and the centered Box aligns both.
                CircularProgressIndicator(modifier = Modifier.size(18.dp), color = accentColor, strokeWidth = 2.dp)
            }
            else -> Icon(MyCompressIcons.SystemUpdate, null, Modifier.size(20.dp), accentColor)
        }
    }
}
