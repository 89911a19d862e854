/*
 * Replays an AutoCompressHomeCard call when its scope is invalidated. It passes back the stored
 * trash list, running flag and two callbacks with the forced and updated flag word, and ignores
 * the invoke flags.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.cylenex.mycompress.ui.contract.TrashItem
import kotlin.jvm.functions.Function2

class HomeScreenLambda2(val trashItems: List<TrashItem>, val isRunning: Boolean, val firstCallback: () -> Unit, val secondCallback: () -> Unit, val changed: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        val updateChangedFlags = updateChangedFlags(changed or 1)
        AutoCompressHomeCard(trashItems, isRunning, firstCallback, secondCallback, composer, updateChangedFlags)
    }
}
