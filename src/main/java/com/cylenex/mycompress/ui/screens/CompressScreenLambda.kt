/*
 * Wraps CompressScreen as a composable with no parameters: the constructor stores the UI state and
 * twenty-three callbacks, and invoke forwards all of them in a single call. Nothing is computed or
 * remembered here, so the screen only sees new state through a new instance.
 */
package com.cylenex.mycompress.ui.screens

import android.net.Uri
import androidx.compose.runtime.Composable
import com.cylenex.mycompress.ui.contract.MyCompressUiState

class CompressScreenLambda(
    private val state: MyCompressUiState,
    private val onBack: () -> Unit,
    private val onPick: (Long) -> Unit,
    private val onAddFiles: (List<Uri>) -> Unit,
    private val onRemoveFile: (Long) -> Unit,
    private val onClearFiles: (List<Uri>) -> Unit,
    private val onSetQuality: (Float) -> Unit,
    private val onSetTargetSize: (Int?) -> Unit,
    private val onSetFormat: (CompressFormat) -> Unit,
    private val onSetResize: (Int?) -> Unit,
    private val onSetTurbo: (Boolean) -> Unit,
    private val onSetWebp: (Boolean) -> Unit,
    private val onSetExif: (Boolean) -> Unit,
    private val onSetVideoAudio: (Boolean) -> Unit,
    private val onSetVideoQuality: (VideoCompressionQuality) -> Unit,
    private val onSetVideoSize: (Int?) -> Unit,
    private val onStartBatch: () -> Unit,
    private val onPauseBatch: () -> Unit,
    private val onResumeBatch: () -> Unit,
    private val onCancelBatch: () -> Unit,
    private val onOpenCompressedFolder: () -> Unit,
    private val onShareFiles: (List<Uri>, String) -> Unit,
    private val onShareFile: (Uri, String) -> Unit,
    private val onShareBatchOutputs: (List<Uri>) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Arguments are positional, so their order must match CompressScreen's parameter list
        // exactly. Several callbacks share a type, such as the (Int?) -> Unit setters for target
        // size, resize and video size, or the four (Boolean) -> Unit toggles. Swapping two of them
        // would still compile but wire the wrong action.
        CompressScreen(
            state,
            onBack,
            onPick,
            onAddFiles,
            onRemoveFile,
            onClearFiles,
            onSetQuality,
            onSetTargetSize,
            onSetFormat,
            onSetResize,
            onSetTurbo,
            onSetWebp,
            onSetExif,
            onSetVideoAudio,
            onSetVideoQuality,
            onSetVideoSize,
            onStartBatch,
            onPauseBatch,
            onResumeBatch,
            onCancelBatch,
            onOpenCompressedFolder,
            onShareFiles,
            onShareFile,
            onShareBatchOutputs,
        )
    }
}
