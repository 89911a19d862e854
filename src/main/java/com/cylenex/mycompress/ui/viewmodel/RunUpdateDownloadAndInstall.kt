/*
 * Downloads and verifies an update APK and mirrors its progress into the UI state. It then either
 * marks the APK ready and asks the UI to install it, or records an error and shows the same text
 * as a message. Every change copies only the nested update field, so the rest of the state is
 * kept. The gateway's outcome picks exactly one of three branches.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.MyCompressUiEvent
import com.cylenex.mycompress.ui.contract.UpdateDownloadState
import com.cylenex.mycompress.ui.contract.UpdateReleaseInfo
import com.cylenex.mycompress.ui.contract.VerifiedApkOutcome

import kotlinx.coroutines.flow.update

internal suspend fun MyCompressViewModel.runUpdateDownloadAndInstall(
    info: UpdateReleaseInfo,
) {
    // Progress is reset to zero before the call, so any earlier ready or error state is replaced
    // at once.
    _uiState.update { state ->
        state.copy(
            update =
                state.update.copy(
                    downloadState = UpdateDownloadState.Downloading(0f, 0L, 0L),
                ),
        )
    }
    // Settings are read once, after the reset, and the flag is passed by value, so a toggle
    // changed during the download is not seen.
    val settings = _uiState.value.settings
    when (
        val outcome =
            appUpdateGateway.downloadAndVerifyUpdate(
                release = info,
                checkUpdatesEnabled = settings.checkUpdatesEnabled,
                // The progress callback runs on the IO dispatcher; MutableStateFlow.update
                // retries atomically, so writing from there is fine.
                onProgress = { progress ->
                    _uiState.update { state ->
                        state.copy(
                            update =
                                state.update.copy(
                                    downloadState =
                                        UpdateDownloadState.Downloading(progress.fraction, progress.downloadedBytes, progress.totalBytes),
                                ),
                        )
                    }
                },
            )
    ) {
        is VerifiedApkOutcome.Verified -> {
            // The same absolute path goes into the state and into the install event, so both point
            // at one file.
            val apkPath = outcome.apkFile.absolutePath
            _uiState.update { state ->
                state.copy(
                    update =
                        state.update.copy(
                            downloadState =
                                UpdateDownloadState.ReadyToInstall(
                                    apkFilePath = apkPath,
                                    versionName = info.versionName,
                                ),
                        ),
                )
            }
            // The install event carries the path the gateway returned for the verified APK.
            _uiEvents.tryEmit(MyCompressUiEvent.InstallVerifiedUpdateApk(apkPath))
        }
        is VerifiedApkOutcome.Sha256Mismatch -> {
            // Unlike Failed, this text is fixed here rather than taken from the gateway.
            val msg = "SHA-256 verification failed — file deleted."
            _uiState.update { state ->
                state.copy(
                    update =
                        state.update.copy(downloadState = UpdateDownloadState.Error(msg)),
                )
            }
            _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage(msg))
        }
        is VerifiedApkOutcome.Failed -> {
            val msg = outcome.reason
            _uiState.update { state ->
                state.copy(
                    update = state.update.copy(downloadState = UpdateDownloadState.Error(msg)),
                )
            }
            _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage(msg))
        }
    }
}
