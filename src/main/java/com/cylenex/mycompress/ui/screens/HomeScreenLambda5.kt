/*
 * Shared restart lambda for seven home-screen composables that each take four arguments. The
 * arguments are kept as Any?, and classId picks which composable invoke calls, casting the
 * arguments back to its parameter types. Whichever composable is chosen gets the same stored flag
 * word, forced with bit 0, together with the current composer.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.cylenex.mycompress.ui.contract.CompressFileItem
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.HistoryLogItem
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.TrashItem
import com.cylenex.mycompress.ui.contract.UpdateDownloadState
import com.cylenex.mycompress.ui.contract.UpdateReleaseInfo
import kotlin.jvm.functions.Function2

// classId selects which composable this shared restart lambda recomposes.
class HomeScreenLambda5(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val changed: Int, val classId: Int) : Function2<Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, flags: Int) {
        val updateChangedFlags = updateChangedFlags(changed or 1)
        // Ids 0 through 5 are matched explicitly, and any other value, including a negative one,
        // reaches CompactAppearanceCard.
        when (classId) {
            0 -> UpdateAvailableCard(first as UpdateReleaseInfo, second as UpdateDownloadState, third as () -> Unit, fourth as () -> Unit, composer, updateChangedFlags)
            // Because generic argument types are erased, a cast to a function type checks only its
            // arity here. A callback built for other parameter types fails only when the
            // composable calls it.
            1 -> TrashBottomSheet(first as List<TrashItem>, second as (Any?) -> Unit, third as () -> Unit, fourth as () -> Unit, composer, updateChangedFlags)
            2 -> HistoryLogRow(first as HistoryLogItem, second as (Any?, Any?) -> Unit, third as (Any?, Any?) -> Unit, fourth as Modifier, composer, updateChangedFlags)
            3 -> FileJobRow(first as CompressFileItem, second as (Any?, Any?) -> Unit, third as (Any?, Any?) -> Unit, fourth as Modifier, composer, updateChangedFlags)
            4 -> StatChip(first as String, second as String, third as ImageVector, fourth as Modifier, composer, updateChangedFlags)
            5 -> MyCloudStyleUpdateCard(first as MyCompressUiState, second as (Any?) -> Unit, third as () -> Unit, fourth as () -> Unit, composer, updateChangedFlags)
            else -> CompactAppearanceCard(first as CompressSettings, second as (Any?) -> Unit, third as (Any?) -> Unit, fourth as (Any?) -> Unit, composer, updateChangedFlags)
        }
    }
}
