/*
 * Shared restart lambda for four three-argument composables, selected by classId, with the
 * arguments stored untyped and cast back in invoke.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.SingleMediaEstimate
import com.cylenex.mycompress.ui.contract.TrashItem
import kotlin.jvm.functions.Function2

// classId selects which composable this shared restart lambda recomposes.
class HomeScreenLambda7(val first: Any?, val second: Any?, val third: Any?, val changed: Int, val classId: Int) : Function2<Composer, Int, Unit> {
    /**
     * Builds the LiveEstimateBanner case. The estimate is stored third and the two strings first
     * and second, with classId fixed at 3, so the last branch of invoke reads them in the order
     * third, first, second.
     */
    constructor(estimate: SingleMediaEstimate, t1: String, t2: String, changed: Int) : this(t1, t2, estimate, changed, 3)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, flags: Int) {
        val updateChangedFlags = updateChangedFlags(changed or 1)
        // Only 0, 1 and 2 are matched, so every other id, not just 3, is treated as
        // LiveEstimateBanner.
        when (classId) {
            0 -> MiniSpeedBadge(first as String, second as String, third as Modifier, composer, updateChangedFlags)
            1 -> TrashItemCardRow(first as TrashItem, second as (Any?) -> Unit, third as Modifier, composer, updateChangedFlags)
            2 -> CompactArchivesSettingsCard(first as CompressSettings, second as (Any?) -> Unit, third as (Any?) -> Unit, composer, updateChangedFlags)
            else -> LiveEstimateBanner(third as SingleMediaEstimate, first as String, second as String, composer, updateChangedFlags)
        }
    }
}
