/*
 * Returns a new mutable state holding whether a target photo size is set when classId is 0, and
 * otherwise the trash item count.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.mutableStateOf
import com.cylenex.mycompress.ui.contract.MyCompressUiState

class InitialStateFromUi(
    private val state: MyCompressUiState,
    private val classId: Int,
) : Function0<Any> {
    override fun invoke(): Any =
        when (classId) {
            0 -> mutableStateOf(state.jobOptions.targetPhotoSizeKb != null)
            else -> state.trashItems.size
        }
}
