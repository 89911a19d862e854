/*
 * The line under the last settings card: the app name with the installed version and build, and
 * the copyright, centred in muted small text.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun SettingsCopyrightFooter(versionName: String, versionCode: Int) {
    Text(
        "My Compressor $versionName ($versionCode)\n\u00a9 Cylenex",
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelSmall,
    )
}
