/*
 * Casts state to Downloading, so any other state fails the cast. For example, a fraction of 1.3
 * returns 1.0 and -0.2 returns 0.0, whatever classId is.
 */
package com.cylenex.mycompress.ui.screens

import com.cylenex.mycompress.ui.contract.UpdateDownloadState

/** Supplies the download progress of [state], clamped to 0..1. */
class ClampedDownloadProgress(
    @JvmField val state: UpdateDownloadState,
    @JvmField val classId: Int,
) : Function0<Any?> {

    override fun invoke(): Any? {
        when (classId) {
            0 -> return (state as UpdateDownloadState.Downloading).progressFraction.coerceIn(0.0f, 1.0f)
            else -> return (state as UpdateDownloadState.Downloading).progressFraction.coerceIn(0.0f, 1.0f)
        }
    }
}
