/*
 * Checks a remote JSON release manifest against the built-in version, and downloads a release APK
 * into the app cache while hashing it with SHA-256. Both public operations run on Dispatchers.IO
 * and return outcome values instead of throwing, except that coroutine cancellation is rethrown.
 * All network access goes through two function fields backed by companion helpers, and each helper
 * re-validates its URL with AppUpdateParser before connecting. A download is written to a .part
 * file, checked for size and hash, then renamed to its final name, and every failure path deletes
 * both files.
 */
package com.cylenex.mycompress.engine.update

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.cylenex.mycompress.ui.contract.AppUpdateGateway
import com.cylenex.mycompress.ui.contract.UpdateCheckOutcome
import com.cylenex.mycompress.ui.contract.UpdateDownloadProgress
import com.cylenex.mycompress.ui.contract.UpdateReleaseInfo
import com.cylenex.mycompress.ui.contract.VerifiedApkOutcome
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class DefaultAppUpdateGateway(
    private val context: Context,
) : AppUpdateGateway {

    /**
     * An update is reported only when the manifest versionCode is strictly greater than this
     * value, so a manifest that also says 7 yields UpToDate.
     */
    override val installedVersionCode: Int = 7
    override val installedVersionName: String = "0.7.0"

    /**
     * Yields true only when the active network reports internet capability, so a missing service
     * or no active network gives false.
     */
    private val isNetworkAvailable: () -> Boolean = {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = connectivity?.getNetworkCapabilities(connectivity.activeNetwork)
        capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }
    /**
     * The check and download code reach the network only through these two fields.
     */
    private val fetchManifestText: suspend (String) -> String = ::defaultFetchHttpsText
    private val openApkStream: suspend (String) -> RemoteApkStream = ::defaultOpenHttpsStream

    override suspend fun checkForUpdate(checkUpdatesEnabled: Boolean): UpdateCheckOutcome =
        withContext(Dispatchers.IO) {
            // Returns Disabled before any connectivity or network work is done.
            if (!checkUpdatesEnabled) return@withContext UpdateCheckOutcome.Disabled
            // A failing connectivity check is treated as online.
            val online = runCatching { isNetworkAvailable() }.getOrElse { true }
            if (!online) return@withContext UpdateCheckOutcome.Failed("Offline")
            // Any exception from URL validation, fetching or parsing becomes Failed, carrying the
            // message or, if there is none, the exception class name.
            runCatching {
                val manifestUrl = AppUpdateParser.validateAllowedUpdateUrl(
                    AppUpdateParser.releaseBase + "main/latest.json",
                )
                val rawJson = fetchManifestText(manifestUrl)
                val info = AppUpdateParser.parseLatestJson(rawJson)
                // For example, a manifest versionCode of 8 gives UpdateAvailable, while 7 or lower
                // gives UpToDate.
                if (info.versionCode > installedVersionCode) {
                    UpdateCheckOutcome.UpdateAvailable(info)
                } else {
                    UpdateCheckOutcome.UpToDate
                }
            }.getOrElse { error ->
                if (error is CancellationException) throw error
                UpdateCheckOutcome.Failed(error.message ?: error.javaClass.simpleName)
            }
        }

    override suspend fun downloadAndVerifyUpdate(
        release: UpdateReleaseInfo,
        checkUpdatesEnabled: Boolean,
        onProgress: (UpdateDownloadProgress) -> Unit,
    ): VerifiedApkOutcome = withContext(Dispatchers.IO) {
        if (!checkUpdatesEnabled) {
            return@withContext VerifiedApkOutcome.Failed("Updates are turned off in Settings.")
        }
        // A rejected URL is turned into a Failed outcome here, so the parser's exception never
        // leaves this method.
        val apkUrl = runCatching { AppUpdateParser.validateAllowedUpdateUrl(release.apkUrl) }
            .getOrElse { return@withContext VerifiedApkOutcome.Failed("Blocked untrusted APK URL.") }

        val cacheDir = File(context.cacheDir, "apk_updates").apply { mkdirs() }
        // Empties the folder, including any earlier staged APKs, before writing; failures to
        // delete are ignored.
        cacheDir.listFiles()?.forEach { f -> runCatching { f.delete() } }
        val partFile = File(cacheDir, "update_${release.versionCode}.apk.part")
        val finalFile = File(cacheDir, "my-compress-v${release.versionName}-arm64-v8a.apk")
        // Declared outside the try so that finally can close the connection, and stays null if
        // opening the stream threw.
        var stream: RemoteApkStream? = null
        try {
            stream = openApkStream(apkUrl)
            val contentLength = stream.contentLengthBytes
            val digest = MessageDigest.getInstance("SHA-256")
            var downloaded = 0L
            var lastProgressAt = 0L
            stream.inputStream.use { input ->
                partFile.outputStream().use { output ->
                    val buffer = ByteArray(32 * 1024)
                    while (true) {
                        // Checks for cancellation before each read, so a cancel stops the loop
                        // between buffers and is handled by the cancellation catch below.
                        coroutineContext.ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        if (read == 0) continue
                        output.write(buffer, 0, read)
                        digest.update(buffer, 0, read)
                        downloaded += read
                        val now = System.currentTimeMillis()
                        // Progress is reported at most every 80 ms.
                        if (now - lastProgressAt >= 80L) {
                            // For example, after 1,000,000 of 4,000,000 bytes the ratio is 0.25,
                            // and coerceIn holds it at 1 if the server sends more than it
                            // declared.
                            lastProgressAt = now
                            // -1 marks an unknown total size.
                            val ratio = if (contentLength > 0L) {
                                (downloaded.toFloat() / contentLength.toFloat()).coerceIn(0f, 1f)
                            } else {
                                -1f
                            }
                            onProgress(
                                UpdateDownloadProgress(
                                    ratio,
                                    downloaded,
                                    contentLength,
                                ),
                            )
                        }
                    }
                    output.flush()
                    // Asks the OS to push the written bytes to storage before the rename, and
                    // ignores any failure to do so.
                    runCatching { output.fd.sync() }
                }
            }

            // Anything under 1024 bytes is rejected before the hash is checked.
            if (downloaded < 1024L) {
                partFile.delete()
                return@withContext VerifiedApkOutcome.Failed("Downloaded APK is incomplete.")
            }

            // Hex-encodes each digest byte as two lowercase digits, giving a 64-character string.
            val actualSha = digest.digest().joinToString(separator = "") { "%02x".format(Locale.US, it) }
            // Trimming and lowercasing let a manifest hash with stray whitespace or uppercase
            // letters still match; both strings are returned on mismatch.
            val expectedSha = release.sha256.trim().lowercase(Locale.US)
            if (!actualSha.equals(expectedSha, ignoreCase = true)) {
                partFile.delete()
                finalFile.delete()
                return@withContext VerifiedApkOutcome.Sha256Mismatch(expected = expectedSha, actual = actualSha)
            }

            // The last report always has ratio 1, and it uses the downloaded count as the total
            // when the length was unknown.
            onProgress(
                UpdateDownloadProgress(
                    1f,
                    downloaded,
                    if (contentLength > 0L) contentLength else downloaded,
                ),
            )
            // Clears the target first so the rename does not depend on overwriting an existing
            // file.
            if (finalFile.exists()) finalFile.delete()
            // Success requires both a true return from renameTo and the final file actually
            // existing.
            if (!partFile.renameTo(finalFile) || !finalFile.exists()) {
                partFile.delete()
                finalFile.delete()
                return@withContext VerifiedApkOutcome.Failed("Could not stage verified APK.")
            }
            VerifiedApkOutcome.Verified(finalFile)
        } catch (cancelled: CancellationException) {
            partFile.delete()
            finalFile.delete()
            throw cancelled
        } catch (error: Throwable) {
            partFile.delete()
            finalFile.delete()
            VerifiedApkOutcome.Failed("Download failed (${error.javaClass.simpleName}).")
        } finally {
            // Closes the connection on every path; after a successful rename the part file no
            // longer exists, so the delete is skipped.
            runCatching { stream?.closeConnection?.invoke() }
            if (partFile.exists()) runCatching { partFile.delete() }
        }
    }

    companion object {
        /**
         * Reads the whole response body as UTF-8 text with 10-second connect and read timeouts,
         * throws on any status other than 200, and always disconnects.
         */
        private fun defaultFetchHttpsText(url: String): String {
            AppUpdateParser.validateAllowedUpdateUrl(url)
            val connection = URL(url).openConnection() as HttpsURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.useCaches = false
            connection.setRequestProperty("Accept", "application/json")
            try {
                val code = connection.responseCode
                if (code != HttpURLConnection.HTTP_OK) error("HTTP $code")
                return connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }

        /**
         * Returns the open body stream without reading it, and the caller must release it through
         * closeConnection; contentLengthLong is -1 when the server gives no length.
         */
        private fun defaultOpenHttpsStream(url: String): RemoteApkStream {
            AppUpdateParser.validateAllowedUpdateUrl(url)
            val connection = URL(url).openConnection() as HttpsURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 10_000
            connection.readTimeout = 15_000
            connection.useCaches = false
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect()
                error("HTTP $code")
            }
            val length = connection.contentLengthLong
            return RemoteApkStream(
                inputStream = connection.inputStream.buffered(32 * 1024),
                contentLengthBytes = length,
                closeConnection = { connection.disconnect() },
            )
        }
    }
}
