/*
 * Update download states: idle, downloading with a progress fraction and byte counts, ready to
 * install from an APK path with a version name, or an error with a message.
 */
package com.cylenex.mycompress.ui.contract

sealed interface UpdateDownloadState {
    data object Idle : UpdateDownloadState

    data class Downloading(
        val progressFraction: Float,
        val downloadedBytes: Long,
        val totalBytes: Long,
    ) : UpdateDownloadState

    data class ReadyToInstall(
        val apkFilePath: String,
        val versionName: String,
    ) : UpdateDownloadState

    data class Error(
        val message: String,
    ) : UpdateDownloadState
}
