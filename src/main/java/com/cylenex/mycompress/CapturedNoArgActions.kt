/*
 * Runs one of several no-argument actions chosen by classId, each reading the single captured
 * value through a cast, so the classId fixed at construction decides both the branch and the type
 * captured must have. A mismatch fails with ClassCastException when invoked. The branches build
 * Compose state, open shared preferences,
 * check internet reachability, close an HTTPS connection and compute a storage usage fraction.
 */
package com.cylenex.mycompress

class CapturedNoArgActions(
    private val classId: Int,
    private val captured: Any?,
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (classId) {
            // The state starts true only when no saved Bundle was passed, so a restored instance
            // starts with false.
            0 -> return androidx.compose.runtime.mutableStateOf(value = (captured as android.os.Bundle?) == null)
            1 -> return (captured as com.cylenex.mycompress.data.settings.DataStoreSettingsGateway).context.getApplicationContext().getSharedPreferences("my_compress_fast_theme", android.content.Context.MODE_PRIVATE)
            3 -> {
                // If the service is not a ConnectivityManager the check reports true, while a
                // missing active network or missing capabilities reports false.
                val cm = (captured as android.content.Context).getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as? android.net.ConnectivityManager ?: return true
                val network = cm.getActiveNetwork() ?: return false
                val caps = cm.getNetworkCapabilities(network) ?: return false
                return caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
            4 -> {
                (captured as javax.net.ssl.HttpsURLConnection).disconnect()
                return kotlin.Unit
            }
            5 -> {
                val overview = captured as com.cylenex.mycompress.ui.contract.StorageOverview
                // Avoids dividing by zero. For example, a total of 100 and free of 30 gives used
                // 70 and a result of 0.7, and free above total clamps used to 0.
                if (overview.totalBytes <= 0L) return 0f
                val usedBytes = (overview.totalBytes - overview.freeBytes).coerceAtLeast(0L)
                return (usedBytes.toFloat() / overview.totalBytes.toFloat()).coerceIn(minimumValue = 0f, maximumValue = 1f)
            }
            else -> return androidx.compose.runtime.mutableStateOf(value = (captured as com.cylenex.mycompress.ui.contract.CompressSettings).targetPhotoSizeKb != null)
        }
    }
}
