/*
 * Runs as a suspending extension on MyCompressViewModel, so the delay suspends the calling
 * coroutine rather than blocking a thread.
 */
package com.cylenex.mycompress.ui.viewmodel

import kotlinx.coroutines.delay

/**
 * Purges expired trash after a short delay, then reloads the media samples.
 * Failures of the purge are ignored.
 */
internal suspend fun MyCompressViewModel.purgeExpiredTrashOnStart() {
    delay(1300)
    runCatching { trashGateway.purgeExpiredTrash() }
    // Reload media samples after purging.
    refreshMediaSamples()
}
