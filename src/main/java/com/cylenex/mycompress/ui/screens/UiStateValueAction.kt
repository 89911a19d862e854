/*
 * Calls one stored single-argument callback with a value taken from the UI state, chosen by
 * classId. For 0 it passes the finished outputs. For 1, 2, 3 and any other value it passes the
 * negation of one job option, so each call flips that option.
 */
package com.cylenex.mycompress.ui.screens

import com.cylenex.mycompress.ui.contract.MyCompressUiState

class UiStateValueAction(
    private val onValue: Function1<*, Unit>,
    private val state: MyCompressUiState,
    private val classId: Int,
) : Function0<Unit> {
    override fun invoke() {
        // Serves both the share action and the option toggles, so the argument type depends on classId
        @Suppress("UNCHECKED_CAST")
        val callback = onValue as (Any) -> Unit
        when (classId) {
            0 -> {
                callback(state.summary.doneOutputs)
            }

            // For example, with turbo mode currently on, classId 1 passes false.
            1 -> {
                callback(!state.jobOptions.turboModeEnabled)
            }

            2 -> {
                callback(!state.jobOptions.convertPngToWebp)
            }

            3 -> {
                callback(!state.jobOptions.keepExif)
            }

            else -> {
                callback(!state.jobOptions.removeVideoAudio)
            }
        }
    }
}
