/*
 * Drives the update gateway against a local release server on Robolectric. serve() starts the
 * server, points the gateway at it through a system property and makes HttpsURLConnection trust
 * the server's TLS context, and resetBase clears that property after each test. The cases cover a
 * newer release being reported and downloaded with progress and digest checks, version comparison,
 * refusal of manifest or APK links outside the allowed path, an empty staging folder after a
 * digest mismatch, the off switch, and the parser's validation rules.
 */
package com.cylenex.mycompress.engine.update

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cylenex.mycompress.stubs.update.ReleaseServer
import com.cylenex.mycompress.ui.contract.UpdateCheckOutcome
import com.cylenex.mycompress.ui.contract.UpdateDownloadProgress
import com.cylenex.mycompress.ui.contract.VerifiedApkOutcome
import java.io.File
import javax.net.ssl.HttpsURLConnection
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(AndroidJUnit4::class)
class AppUpdateTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val gateway = DefaultAppUpdateGateway(context)
    /**
     * 300,000 random bytes from a fixed seed; the download test compares the staged copy byte for
     * byte and expects this exact size in the final progress event.
     */
    private val apk = File(context.filesDir, "release.apk").apply { writeBytes(Random(8).nextBytes(300_000)) }
    private val stagingDir = File(context.cacheDir, "apk_updates")

    init { // Robolectric's active network lacks internet capability: give it, as a phone online has.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance().apply { shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
    }

    /**
     * The release name is 0.<code>.0 and the notes carry spaces so that trimming can be checked;
     * use{} closes the server at the end of each test.
     */
    private fun serve(versionCode: Int, apkLink: String? = null) = ReleaseServer(apk, versionCode, "0.$versionCode.0", " Faster ", apkLink).also {
        System.setProperty("mycompress.update.releaseBase", it.releaseBase)
        // This is a process-wide default, so every HttpsURLConnection opened afterwards accepts
        // the server's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(ReleaseServer.sslContext.socketFactory)
    }

    @After
    fun resetBase() { System.clearProperty("mycompress.update.releaseBase") }

    @Test
    fun checkReportsNewerReleaseAndDownloadVerifiesWithProgress() = runBlocking {
        serve(8).use {
            // The cast fails the test with ClassCastException if the outcome is anything but
            // UpdateAvailable.
            val release = (gateway.checkForUpdate(true) as UpdateCheckOutcome.UpdateAvailable).release
            assertEquals(8 to "Faster", release.versionCode to release.notes)
            val progress = mutableListOf<UpdateDownloadProgress>()
            val staged = gateway.downloadAndVerifyUpdate(release, true) { progress += it } as VerifiedApkOutcome.Verified
            // The staged name is built from the version name and lands in cache/apk_updates.
            assertEquals(File(stagingDir, "my-compress-v0.8.0-arm64-v8a.apk"), staged.apkFile)
            assertArrayEquals(apk.readBytes(), staged.apkFile.readBytes())
            assertTrue(progress.first().fraction < 1f)
            // The final event reports the full fraction, with both byte counts equal to the file
            // size.
            assertEquals(UpdateDownloadProgress(1f, 300_000, 300_000), progress.last())
        }
    }

    @Test
    fun sameVersionIsUpToDateAndOffListApkLinkFailsTheCheck() = runBlocking {
        // Version 7 counts as current here: serving 7 reports UpToDate, while 8 and 9 are newer.
        serve(7).use { assertEquals(UpdateCheckOutcome.UpToDate, gateway.checkForUpdate(true)) }
        // A manifest whose apkUrl lies under another owner fails the whole check, not only the
        // later download.
        serve(9, "https://localhost/other-owner/my-compress-releases/releases/release.apk").use {
            assertEquals(UpdateCheckOutcome.Failed("Disallowed update repository path"), gateway.checkForUpdate(true))
        }
    }

    @Test
    fun wrongDigestOrOffListApkUrlIsRefusedAndNothingStaysStaged() = runBlocking {
        serve(8).use {
            val release = (gateway.checkForUpdate(true) as UpdateCheckOutcome.UpdateAvailable).release
            // A 64-zero digest is well-formed but wrong; the outcome reports the real digest,
            // which equals the one the manifest carried.
            val mismatch = gateway.downloadAndVerifyUpdate(release.copy(sha256 = "0".repeat(64)), true) {}
            assertEquals(release.sha256, (mismatch as VerifiedApkOutcome.Sha256Mismatch).actual)
            // A rejected download leaves the staging folder existing but empty.
            assertEquals(emptyList<String>(), stagingDir.list()!!.toList())
            // Swapping the owner segment of the APK URL is refused at download time, with a
            // message distinct from the check-time path error.
            val offList = release.copy(apkUrl = release.apkUrl.replace("/example-dev/", "/other-owner/"))
            assertEquals(VerifiedApkOutcome.Failed("Blocked untrusted APK URL."), gateway.downloadAndVerifyUpdate(offList, true) {})
        }
    }

    @Test
    fun nothingIsFetchedWhileUpdatesAreTurnedOff() = runBlocking {
        serve(8).use {
            val release = (gateway.checkForUpdate(true) as UpdateCheckOutcome.UpdateAvailable).release
            // Passing false returns fixed outcomes from both calls even while a newer release is
            // being served, and the staging folder may not exist at all.
            assertEquals(UpdateCheckOutcome.Disabled, gateway.checkForUpdate(false))
            assertEquals(VerifiedApkOutcome.Failed("Updates are turned off in Settings."), gateway.downloadAndVerifyUpdate(release, false) {})
            assertTrue(stagingDir.list().isNullOrEmpty())
        }
    }

    @Test
    fun parserRules() {
        val base = AppUpdateParser.releaseBase
        val sha = "AB".repeat(32)
        fun manifest(code: Int = 8, name: String = " 0.8.0 ", url: String = "${base}x.apk ", digest: String = " $sha") =
            """{"versionCode": $code, "versionName": "$name", "apkUrl": "$url", "sha256": "$digest"}"""
        // Version name, URL and digest come back trimmed, the digest is lowercased, and a missing
        // notes field becomes an empty string.
        val info = AppUpdateParser.parseLatestJson(manifest())
        assertEquals(listOf("0.8.0", "${base}x.apk", sha.lowercase(), ""), listOf(info.versionName, info.apkUrl, info.sha256, info.notes))
        // Each of these is rejected: version code 0, a blank name, a 63-character digest, and a
        // path that climbs out of the base with '..'.
        listOf(manifest(code = 0), manifest(name = " "), manifest(digest = sha.drop(1)), manifest(url = "${base}../x.apk")).forEach {
            assertThrows(IllegalArgumentException::class.java) { AppUpdateParser.parseLatestJson(it) }
        }
        // Missing apkUrl and sha256 fields surface as JSONException rather than
        // IllegalArgumentException.
        assertThrows(JSONException::class.java) { AppUpdateParser.parseLatestJson("""{"versionCode": 8, "versionName": "0.8"}""") }
        // Rejected bases are plain http, another host, another owner, the base without its
        // trailing slash, and a string with spaces that is not a valid URL.
        listOf(base.replace("https:", "http:"), base.replace("raw.githubusercontent.com", "example.com"),
            base.replace("/example-dev/", "/example-owner/"), base.removeSuffix("/"), "https://raw.githubusercontent.com/ a b").forEach {
            assertThrows(IllegalArgumentException::class.java) { AppUpdateParser.validateAllowedUpdateUrl(it) }
        }
    }
}
