/*
 * Replays one CompactBatchStatusCard call for Compose recomposition, keeping the UI state, five
 * callbacks and the saved flag word from the original call.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import kotlin.jvm.functions.Function2

class HomeScreenLambda1(val state: MyCompressUiState, val firstCallback: () -> Unit, val secondCallback: () -> Unit, val thirdCallback: () -> Unit, val fourthCallback: () -> Unit, val fifthCallback: () -> Unit, val changed: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // Setting bit 0 makes the replay rerun the card even when its stored arguments compare
        // equal.
        val updateChangedFlags = updateChangedFlags(changed or 1)
        CompactBatchStatusCard(state, firstCallback, secondCallback, thirdCallback, fourthCallback, fifthCallback, composer, updateChangedFlags)
    }
}
