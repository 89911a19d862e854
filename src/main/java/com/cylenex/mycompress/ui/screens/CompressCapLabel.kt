/*
 * Draws the size-cap chip's label as Compose content. It shows "≤" followed by the active cap label only when a cap is set and a label exists; otherwise
 * it shows "Size Cap".
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class CompressCapLabel(val hasCap: Boolean, val activeCapLabel: String?, val classId: Int) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> { Text(text = if (hasCap && activeCapLabel != null) {
                            "≤ $activeCapLabel"
                        } else {
                            "Size Cap"
                        }, style = MaterialTheme.typography.labelSmall)
                }
            // Same label as branch 0, so classId does not change the result.
            else -> {
                    Text(text = if (hasCap && activeCapLabel != null) {
                            "≤ $activeCapLabel"
                        } else {
                            "Size Cap"
                        }, style = MaterialTheme.typography.labelSmall)
                }
    } }


}
