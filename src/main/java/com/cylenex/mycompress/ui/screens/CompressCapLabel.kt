/*
 * Draws the size-cap chip's label as Compose content that receives a Composer and change flags. It
 * shows "≤" followed by the active cap label only when a cap is set and a label exists; otherwise
 * it shows "Size Cap".
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

class CompressCapLabel(val hasCap: Boolean, val activeCapLabel: String?, val classId: Int) : Function2<Any, Any, Unit> {
    override fun invoke(p1: Any, p2: Any) { val composer = p1 as Composer
        when (classId) {
            // When the low two bits of the flags equal 2 and the composer is skipping, the
            // previous output is kept and the Text is not redrawn.
            0 -> if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else { Text(text = if (hasCap && activeCapLabel != null) {
                            "≤ $activeCapLabel"
                        } else {
                            "Size Cap"
                        }, style = MaterialTheme.typography.labelSmall)
                }
            else -> if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    // Same skip rule and same label as branch 0, so classId does not change the
                    // result.
                    composer.skipToGroupEnd()
                } else {
                    Text(text = if (hasCap && activeCapLabel != null) {
                            "≤ $activeCapLabel"
                        } else {
                            "Size Cap"
                        }, style = MaterialTheme.typography.labelSmall)
                }
    } }


}
