/*
 * Renders one of nine small composable bodies, chosen by classId, and each one wires the same
 * captured click callback into a Material 3 widget. The variants are two top app bars whose
 * actions slot holds a HomeScreenTopBarContent, several outlined, text, icon and filled tonal
 * buttons, and a top bar whose navigation icon is another instance of this class with classId 6.
 * Compose calls invoke with its composer and change flags. Every branch first checks whether it
 * may skip, and otherwise emits its widget with the title or label taken from shared composable
 * singletons.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.AppBarKt
import androidx.compose.material3.ButtonKt
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Modifier

// Composable bodies that only capture one click callback; classId selects the variant
internal class HomeScreenContent3(
    private val onOpenCompressedFolder: () -> Unit,
    private val classId: Int
) : Function2<Composer, Int, Unit> {
    /**
     * Called by Compose on each composition of the slot this instance fills; value carries the
     * change flags that the skip checks read.
     */
    override fun invoke(composer: Composer, value: Int) {
        // Copied once into a local so every branch below passes the same callback reference.
        val onOpenCompressedFolder = this.onOpenCompressedFolder
        when (this.classId) {
            0 -> {
                // When the low two flag bits equal 2 and the composer reports skipping, nothing is
                // re-emitted and the previous output of this group is kept.
                if ((value and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // rememberComposableLambda keeps one lambda instance under this key across
                    // recompositions, so the top bar receives a stable actions slot instead of a
                    // new object every time.
                    val actions = ThreadMap_jvmKt.rememberComposableLambda(
                        -302015399,
                        HomeScreenTopBarContent(onOpenCompressedFolder, 0),
                        composer
                    )
                    // The container color is the theme's background color from the current color
                    // scheme, so the bar matches the screen behind it; the title comes from the
                    // home screen singletons.
                    AppBarKt.TopAppBar_GHTll3U(
                        `ComposableSingletons$HomeScreenKt`.lambda_2, null, null, actions, 0.0f, null,
                        TopAppBarDefaults.topAppBarColors_zjMxDiM(composer.consume(LocalColorScheme).background, composer),
                        composer, 3078, 182
                    )
                }
            }
            // Same layout as variant 0, but the title comes from the activity screen singletons
            // and the actions lambda uses a different remember key.
            1 -> {
                if ((value and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val actions = ThreadMap_jvmKt.rememberComposableLambda(
                        -130595882,
                        HomeScreenTopBarContent(onOpenCompressedFolder, 1),
                        composer
                    )
                    AppBarKt.TopAppBar_GHTll3U(
                        `ComposableSingletons$ActivityScreenKt`.lambda_1, null, null, actions, 0.0f, null,
                        TopAppBarDefaults.topAppBarColors_zjMxDiM(composer.consume(LocalColorScheme).background, composer),
                        composer, 3078, 182
                    )
                }
            }
            2 -> {
                if ((value and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The callback becomes onClick, and lambda_3 supplies the button's content;
                    // all other optional parameters are left at their defaults.
                    ButtonKt.OutlinedButton(
                        onOpenCompressedFolder, null, false, null, null, null, null, null, null,
                        `ComposableSingletons$ActivityScreenKt`.lambda_3, composer, 805306368, 510
                    )
                }
            }
            3 -> {
                if ((value and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Variants 3, 4 and 5 are identical text buttons that differ only in the
                    // content lambda they show.
                    ButtonKt.TextButton(
                        onOpenCompressedFolder, null, false, null, null, null, null, null, null,
                        `ComposableSingletons$ActivityScreenKt`.lambda_7, composer, 805306368, 510
                    )
                }
            }
            4 -> {
                if ((value and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    ButtonKt.TextButton(
                        onOpenCompressedFolder, null, false, null, null, null, null, null, null,
                        `ComposableSingletons$ActivityScreenKt`.lambda_5, composer, 805306368, 510
                    )
                }
            }
            5 -> {
                if ((value and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    ButtonKt.TextButton(
                        onOpenCompressedFolder, null, false, null, null, null, null, null, null,
                        `ComposableSingletons$ActivityScreenKt`.lambda_6, composer, 805306368, 510
                    )
                }
            }
            6 -> {
                if ((value and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // This icon button is what variant 7 places in its top bar's navigation icon
                    // slot.
                    ButtonKt.IconButton(
                        onOpenCompressedFolder, null, false, null, null,
                        `ComposableSingletons$CompressScreenKt`.lambda_2, composer, 196608, 30
                    )
                }
            }
            7 -> {
                if ((value and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Nests this class with classId 6, so the navigation icon button and the bar
                    // it sits in share one callback.
                    val navigationIcon = ThreadMap_jvmKt.rememberComposableLambda(
                        1347233108,
                        HomeScreenContent3(onOpenCompressedFolder, 6),
                        composer
                    )
                    // Unlike variants 0 and 1, this bar fills the navigation icon slot and leaves
                    // actions null.
                    AppBarKt.TopAppBar_GHTll3U(
                        `ComposableSingletons$CompressScreenKt`.lambda_1, null, navigationIcon, null, 0.0f, null,
                        TopAppBarDefaults.topAppBarColors_zjMxDiM(composer.consume(LocalColorScheme).background, composer),
                        composer, 390, 186
                    )
                }
            }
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
