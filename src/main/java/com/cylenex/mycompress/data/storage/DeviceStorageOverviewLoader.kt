/*
 * Reads the total and available byte counts of the filesystem holding the device data directory,
 * on the IO dispatcher, and returns them as a StorageOverview.
 */
package com.cylenex.mycompress.data.storage

import android.os.Environment
import android.os.StatFs

import com.cylenex.mycompress.ui.contract.StorageOverview

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeviceStorageOverviewLoader {
    suspend operator fun invoke(): StorageOverview = withContext(Dispatchers.IO) {
        runCatching {
            val stat = StatFs(Environment.getDataDirectory().absolutePath)
            // StorageOverview is a Java class, so its arguments go by position: total, then free.
            StorageOverview(stat.totalBytes, stat.availableBytes)
        }.getOrDefault(StorageOverview())
    }
}
