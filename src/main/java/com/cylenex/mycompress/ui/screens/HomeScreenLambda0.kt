/*
 * Holds every argument of one HomeScreen call so Compose can replay it when that call's scope is
 * invalidated. invoke passes the stored state, padding, thirteen callbacks and saved flag words
 * back to HomeScreen with the current composer. The flags argument of invoke is not used.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import kotlin.jvm.functions.Function2

class HomeScreenLambda0(val state: MyCompressUiState, val paddingValues: PaddingValues, val firstCallback: () -> Unit, val secondCallback: () -> Unit, val thirdCallback: () -> Unit, val fourthCallback: () -> Unit, val fifthCallback: () -> Unit, val sixthCallback: () -> Unit, val seventhCallback: () -> Unit, val eighthCallback: () -> Unit, val ninthCallback: () -> Unit, val tenthCallback: () -> Unit, val eleventhCallback: () -> Unit, val twelfthCallback: () -> Unit, val thirteenthCallback: () -> Unit, val changed: Int, val changed1: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // The `or 1` sets the lowest bit, which Compose reads as forcing the replayed call to run
        // its body rather than skip it.
        val updateChangedFlags = updateChangedFlags(changed or 1)
        // changed1 is the second flag word, for the parameters that do not fit in the first, so it
        // is only adjusted and not forced.
        val updateChangedFlags2 = updateChangedFlags(changed1)
        HomeScreen(
            state, paddingValues, firstCallback, secondCallback, thirdCallback, fourthCallback, fifthCallback, sixthCallback, seventhCallback, eighthCallback, ninthCallback, tenthCallback, eleventhCallback, twelfthCallback, thirteenthCallback,
            composer, updateChangedFlags, updateChangedFlags2
        )
    }
}
