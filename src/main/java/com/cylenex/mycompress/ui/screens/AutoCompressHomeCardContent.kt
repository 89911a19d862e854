/*
 * Fills a row on the auto-compress home card. While an automatic scan runs it shows a small
 * circular progress indicator, and otherwise the label "Scan" in the theme's labelMedium style.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class AutoCompressHomeCardContent(val isAutoScanRunning: Boolean) {
    @Composable
    operator fun invoke() {
        if (this.isAutoScanRunning) {
            CircularProgressIndicator(Modifier.size(13.dp), strokeWidth = 2.dp)
        } else {
            Text("Scan", style = MaterialTheme.typography.labelMedium)
        }
    }
}
