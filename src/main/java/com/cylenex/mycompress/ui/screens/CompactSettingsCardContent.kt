/*
 * Stores the arguments of one CompactSettingsCard call and makes that same call again each time it
 * is invoked with a composer, so the card can be recomposed with identical title, subtitle, icon,
 * header and body content.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.graphics.vector.ImageVector

class CompactSettingsCardContent(
    private val title: String,
    private val subtitle: String?,
    private val icon: ImageVector,
    private val collapsed: Any?,
    private val content: ComposableLambdaImpl,
    private val p: Int,
    private val changed1: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Only the first argument is read; collapsed and content are cast back to their composable
        // function types here, and a null in either stays null.
        CompactSettingsCard(
            title, subtitle, icon, collapsed as ((androidx.compose.runtime.Composer, Int) -> Unit)?,
            content  as ((androidx.compose.foundation.layout.ColumnScope, androidx.compose.runtime.Composer, Int) -> Any)?,
            p1 as ComposerImpl,
            AnchoredGroupPath.updateChangedFlags(p or 1),
            changed1
        )
        return Unit
    }
}
