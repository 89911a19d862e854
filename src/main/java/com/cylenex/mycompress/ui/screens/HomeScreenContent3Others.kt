/*
 * The settings variant of HomeScreenContent3 (any classId outside 0 to 7), moved here unchanged so
 * the home, activity and compress variants could build on their own. Still in compiled form.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ButtonKt
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

internal class HomeScreenContent3Others(
    private val onOpenCompressedFolder: () -> Unit,
    private val classId: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, value: Int) {
        val onOpenCompressedFolder = this.onOpenCompressedFolder
        when (this.classId) {
            else -> {
                // Catches every classId outside 0 to 7 and renders a compact filled tonal button.
                if ((value and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val horizontal = 11f
                    val vertical = 4f
                    // The arguments are start, top, end and bottom, which gives 11 dp on each side
                    // and 4 dp above and below.
                    val padding = PaddingValuesImpl(horizontal, vertical, horizontal, vertical)
                    // A fixed 32 dp height minus the 4 dp top and bottom padding leaves 24 dp for
                    // the label.
                    val modifier = SizeKt.height_3ABfNKs(Modifier.Companion, 32f)
                    ButtonKt.FilledTonalButton(
                        onOpenCompressedFolder, modifier, false, null, null, null, null, padding, null,
                        `ComposableSingletons$SettingsScreenKt`.lambda_12, composer, 817889328, 380
                    )
                }
            }
        }
    }
}
