/*
 * Suspending action that calls clearAllHistory on the gateway's DAO and returns nothing to the
 * caller; a failure or cancellation reaches the caller.
 */
package com.cylenex.mycompress.data.storage

internal class ClearCompressionHistory(
    private val gateway: DeviceStorageStatsGateway
) {
    suspend operator fun invoke() {
        gateway.dao.clearAllHistory()
    }
}
