/*
 * Fills a row on the auto-compress home card. While an automatic scan runs it shows a small
 * circular progress indicator, and otherwise the label "Scan" in the theme's labelMedium style.
 * The row scope argument is not used.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.functions.Function3

class AutoCompressHomeCardContent(val isAutoScanRunning: Boolean) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // Worked check: changed = 16 gives (16 and 17) xor 16 = 0, so the body is skipped when the
        // composer allows it. changed = 17 gives 1, so the set bit 0 forces the body to run.
        when {
            // Nothing changed since the last composition: skip this group.
            ((changed and 17) xor 16) == 0 && composer.skipping -> composer.skipToGroupEnd()
            this.isAutoScanRunning -> {
                // Each branch sits in its own replace group with a distinct key, so switching
                // between the spinner and the text replaces that group's slots instead of reusing
                // them.
                composer.startReplaceGroup(-1618618956)
                ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(SizeKt.size_3ABfNKs(Modifier.Companion, 13f), 0L, 2f, 0L, 0, composer, 390, 26)
                composer.endReplaceGroup()
            }
            else -> {
                composer.startReplaceGroup(-1618480696)
                val labelMedium: TextStyle = composer.consume(TypographyKt.LocalTypography).labelMedium
                TextKt.Text__4IGK_g("Scan", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelMedium, composer, 6, 0, 65534)
                composer.endReplaceGroup()
            }
        }
    }
}
