/*
 * Replays a PrimaryActionCard call for Compose, keeping the busy flag, the effective settings and
 * four callbacks from the original call.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.cylenex.mycompress.ui.contract.CompressSettings
import kotlin.jvm.functions.Function2

class HomeScreenLambda4(val runBusy: Boolean, val effectiveSettings: CompressSettings, val firstCallback: () -> Unit, val secondCallback: () -> Unit, val thirdCallback: () -> Unit, val fourthCallback: () -> Unit, val changed: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // Bit 0 forces the card to recompose, and updateChangedFlags adjusts the remaining flag
        // bits before they are passed back.
        val updateChangedFlags = updateChangedFlags(changed or 1)
        PrimaryActionCard(runBusy, effectiveSettings, firstCallback, secondCallback, thirdCallback, fourthCallback, composer, updateChangedFlags)
    }
}
