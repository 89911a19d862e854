/*
 * Holds shared composable UI pieces: 18dp open, share and trash icons, an empty-trash message and
 * an on-device badge label. Each is a lambda stored once in this object, so every caller gets the
 * same instance instead of building a new one. ComposableSingletonsCommonComponents and
 * ComposableSingletonsLaunchSquashSplash wrap these lambdas with composableLambdaInstance, so a
 * renamed field here must be renamed there too.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.icons.MyCompressIcons

@Suppress("unused")
object SharedComposableContent {
    /**
     * JvmField exposes each lambda as a static field on the object rather than through a getter.
     */
    @JvmField
    val openCompressedFileIcon: @Composable () -> Unit = {
        Icon(
            MyCompressIcons.OpenFile,
            "Open compressed file",
            Modifier.size(18.dp)
        )
    }

    @JvmField
    val shareCompressedFileIcon: @Composable () -> Unit = {
        Icon(
            MyCompressIcons.Share,
            "Share compressed file",
            Modifier.size(18.dp)
        )
    }

    /**
     * Same icon and size as openCompressedFileIcon; only the shorter content description differs,
     * and the same holds for shareIcon against shareCompressedFileIcon.
     */
    @JvmField
    val openIcon: @Composable () -> Unit = {
        Icon(
            MyCompressIcons.OpenFile,
            "Open",
            Modifier.size(18.dp)
        )
    }

    @JvmField
    val shareIcon: @Composable () -> Unit = {
        Icon(
            MyCompressIcons.Share,
            "Share",
            Modifier.size(18.dp)
        )
    }

    // Trash icon centered in its own box, tinted for a secondary container
    @JvmField
    val trashIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // A null content description leaves the icon unannounced by accessibility services, so
            // it acts only as decoration.
            Icon(
                MyCompressIcons.Trash,
                null,
                Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSecondaryContainer
            )
        }
    }

    /**
     * Colour and type come from MaterialTheme, so the message follows whichever theme is active.
     */
    @JvmField
    val trashEmptyText: @Composable () -> Unit = {
        Text(
            "Trash is empty.",
            Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    /**
     * The escaped character is a middle dot separating the three badge phrases.
     */
    @JvmField
    val onDeviceBadgeText: @Composable () -> Unit = {
        Text(
            "On-device \u00b7 60fps \u00b7 Smart Squeeze",
            Modifier.padding(horizontal = 13.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
