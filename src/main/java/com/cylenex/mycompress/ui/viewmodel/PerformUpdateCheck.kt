/*
 * Runs an update check, records when it ran, and folds the outcome into the update section of UI
 * state. The checking flag is set first and cleared in every branch, so the UI shows progress
 * exactly while the check runs. Manual checks also reset the dismissed version and show a message
 * for every outcome except Disabled.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.MyCompressUiEvent
import com.cylenex.mycompress.ui.contract.UpdateCheckOutcome
import com.cylenex.mycompress.ui.contract.UpdateDownloadState
import java.io.File
import kotlinx.coroutines.flow.update

internal suspend fun MyCompressViewModel.runUpdateCheck(manual: Boolean) {
    _uiState.update { it.copy(update = it.update.copy(isChecking = true)) }
    // Time is captured before the gateway call, so the stored check time marks when the check
    // started.
    val checkedAt =
        System.currentTimeMillis()

    val outcome =
        runCatching { appUpdateGateway.checkForUpdate(_uiState.value.settings.checkUpdatesEnabled) }
            .getOrElse { UpdateCheckOutcome.Failed(it.message ?: "Error") }

    // A Disabled result skips persisting, so the last check time and dismissed version keep their
    // earlier values.
    val disabled = outcome is UpdateCheckOutcome.Disabled
    if (!disabled) {
        // A manual check clears a previously dismissed update version.
        persistSettings {
            it.copy(
                lastUpdateCheckEpochMillis = checkedAt,
                dismissedUpdateVersionCode = if (manual) 0 else it.dismissedUpdateVersionCode
            )
        }
    }

    when (outcome) {
        is UpdateCheckOutcome.UpdateAvailable -> {
            _uiState.update {
                val downloadState = it.update.downloadState
                // A downloaded APK is kept only if it matches the offered version name and its
                // file still exists; a ReadyToInstall for 1.2 when 1.3 is offered resets to Idle,
                // and any other download state resets too.
                val preservedState = when (downloadState) {
                    is UpdateDownloadState.ReadyToInstall -> {
                        if (downloadState.versionName != outcome.release.versionName ||
                            !File(downloadState.apkFilePath).exists()
                        ) {
                            UpdateDownloadState.Idle
                        } else {
                            downloadState
                        }
                    }

                    else -> UpdateDownloadState.Idle
                }
                it.copy(
                    update = it.update.copy(
                        isChecking = false,
                        availableUpdate = outcome.release,
                        downloadState = preservedState
                    )
                )
            }
            if (manual) {
                _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Update v${outcome.release.versionName} available!"))
            }
        }

        is UpdateCheckOutcome.UpToDate -> {
            _uiState.update {
                // Clears the offered release and any download, since nothing newer is offered.
                it.copy(
                    update = it.update.copy(
                        isChecking = false,
                        availableUpdate = null,
                        downloadState = UpdateDownloadState.Idle
                    )
                )
            }
            if (manual) {
                _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Up to date (v${appUpdateGateway.installedVersionName})."))
            }
        }

        is UpdateCheckOutcome.Failed -> {
            _uiState.update {
                // Failure keeps the earlier availableUpdate and download state; only the checking
                // flag changes.
                it.copy(
                    update = it.update.copy(
                        isChecking = false
                    )
                )
            }
            if (manual) {
                _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Could not check for updates right now."))
            }
        }

        is UpdateCheckOutcome.Disabled -> {
            _uiState.update {
                it.copy(
                    update = it.update.copy(
                        isChecking = false
                    )
                )
            }
        }
    }
}
