/*
 * Update screen state: installed version, checking flag, any available release, download progress.
 */
package com.cylenex.mycompress.ui.contract

data class UpdateUiState(
    val installedVersionName: String,
    val installedVersionCode: Int,
    val isChecking: Boolean,
    val availableUpdate: UpdateReleaseInfo?,
    val downloadState: UpdateDownloadState,
)
