/*
 * One restart lambda shared by three small home-screen composables. It keeps two untyped arguments
 * and a selector. On invoke it casts the arguments to the chosen composable's parameter types and
 * calls it with the current composer and a forced flag word.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags
import com.cylenex.mycompress.ui.contract.BenchmarkState
import com.cylenex.mycompress.ui.contract.SavedTotals
import com.cylenex.mycompress.ui.contract.StorageOverview
import kotlin.jvm.functions.Function2

// classId selects which composable this shared restart lambda recomposes.
class HomeScreenLambda3(val first: Any?, val second: Any?, val changed: Int, val classId: Int) : Function2<Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, flags: Int) {
        val updateChangedFlags = updateChangedFlags(changed or 1)
        // Any classId other than 0 or 1 goes to SectionMotionBox. Whoever creates this lambda must
        // pair each id with matching argument types, or the cast throws ClassCastException when
        // recomposition runs.
        when (classId) {
            0 -> SpeedBenchmarkHomeCard(first as BenchmarkState, second as () -> Unit, composer, updateChangedFlags)
            1 -> CompactStatsHeaderCard(first as SavedTotals, second as StorageOverview, composer, updateChangedFlags)
            else -> SectionMotionBox(first as SectionMotionStyle, second as ComposableLambdaImpl, composer, updateChangedFlags)
        }
    }
}
