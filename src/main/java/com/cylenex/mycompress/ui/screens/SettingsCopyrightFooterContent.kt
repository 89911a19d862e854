/*
 * Repeats a SettingsCopyrightFooter call with the stored text and p when invoked with a composer,
 * setting the lowest bit of changed1 before passing it through updateChangedFlags.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl

class SettingsCopyrightFooterContent(
    private val text: String,
    private val p: Int,
    private val changed1: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        SettingsCopyrightFooter(
            text, p, p1 as ComposerImpl,
            AnchoredGroupPath.updateChangedFlags(changed1 or 1),
        )
        return Unit
    }
}
