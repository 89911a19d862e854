/*
 * Device stand-in: starts the app the way a phone would, on Robolectric, and plays the user's part.
 * It creates the manifest's content providers (Robolectric does not), registers the stand-in
 * MediaStore, documents provider and video codecs, keeps the phone's shared storage in the folder
 * named by the phone.storage property, gives the data directory the free and total space of this
 * machine's disk (ShadowStatFs), lets the app post notifications, puts the phone online, launches
 * MainActivity and runs the commands that Phone hands it, one after another, each followed by waiting
 * for the UI to settle:
 *   tap TEXT            click the first node showing TEXT (exact, else a substring)
 *   scroll TEXT         scroll the screen's list until a node showing TEXT (exact, else a substring) shows
 *   type TEXT           type into the focused or first editable field
 *   pick PATH...        answer the pending picker with document URIs, served over the folder that holds
 *                       each file (a document to create is created)
 *   pick --tree DIR     answer the pending folder picker with DIR as a documents tree URI
 *   release APK CODE NAME  serve APK as release CODE (version NAME) from the stand-in release server
 *   back                press back
 *   wait MS             let MS milliseconds pass, background work included
 *   text                print the visible texts
 *   shot FILE.png       save a screenshot of the window
 *   quit                stop
 * As a phone shows a chooser or the next app, each activity the app starts for another app is printed
 * ("started: ..."), with each URI the receiving app would read checked to open; each notification the
 * app posts is printed ("notification: title: text").
 * Commands come from Phone (the phone.commands property) or standard input. It is not a test (its
 * name does not end in Test), so the test run skips it.
 */
package com.cylenex.mycompress.device

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.core.content.IntentCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cylenex.mycompress.MainActivity
import com.cylenex.mycompress.stubs.JCodecMediaCodecs
import com.cylenex.mycompress.stubs.LocalFolderDocumentsProvider
import com.cylenex.mycompress.stubs.LocalFolderMediaStoreProvider
import com.cylenex.mycompress.stubs.update.ReleaseServer
import java.io.File
import javax.net.ssl.HttpsURLConnection
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = [LocalFolderDocumentsProvider.DocumentsQueryShadow::class])
class PhoneSession {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** The picker the app opened last and no pick has answered yet. */
    private var picker: Intent? = null
    private var release: ReleaseServer? = null
    private val posted = mutableMapOf<String, Notification>()

    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // androidx.startup (WorkManager, lifecycle, emoji) and the FileProvider live in providers.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach { info ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
        }
        LocalFolderMediaStoreProvider.install()
        JCodecMediaCodecs.install()
        val storage = File(System.getProperty("phone.storage") ?: "target/phone-storage").absoluteFile.apply { mkdirs() }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath())
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (storage.totalSpace / ShadowStatFs.BLOCK_SIZE).toInt(),
            (storage.freeSpace / ShadowStatFs.BLOCK_SIZE).toInt(), (storage.usableSpace / ShadowStatFs.BLOCK_SIZE).toInt())
        // Notifications are allowed, as by a user who allowed them when Android asked.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Robolectric's active network lacks internet capability: give it, as a phone online has.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance().apply { shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        // Robolectric's native graphics must first decode from a descriptor on this thread, before
        // a worker thread does.
        val warmUp = File(app.cacheDir, "warm-up.png")
        warmUp.outputStream().use { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        ParcelFileDescriptor.open(warmUp, ParcelFileDescriptor.MODE_READ_ONLY).use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForIdle()
            val commands = System.getProperty("phone.commands")?.lineSequence() ?: generateSequence(::readLine)
            for (line in commands) {
                val command = line.trim().substringBefore(' ')
                val arg = line.trim().substringAfter(' ', "")
                if (command.isEmpty()) continue
                println("> $line")
                when (command) {
                    "tap" -> (compose.onAllNodesWithText(arg).fetchSemanticsNodes().indices.firstOrNull()?.let { compose.onAllNodesWithText(arg)[it] }
                        ?: compose.onAllNodesWithText(arg, substring = true).fetchSemanticsNodes().indices.firstOrNull()?.let { compose.onAllNodesWithText(arg, substring = true)[it] }
                        ?: compose.onAllNodesWithContentDescription(arg)[0]).performClick()
                    "scroll" -> listOf(hasText(arg), hasText(arg, substring = true)).firstNotNullOfOrNull { text ->
                        compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.firstOrNull { i ->
                            runCatching { compose.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(text) }.isSuccess
                        }
                    } ?: throw AssertionError("no list holds $arg")
                    "type" -> (compose.onAllNodes(isFocused() and hasSetTextAction()).fetchSemanticsNodes().firstOrNull()
                        ?.let { compose.onAllNodes(isFocused() and hasSetTextAction())[0] } ?: compose.onAllNodes(hasSetTextAction())[0]).performTextInput(arg)
                    "pick" -> scenario.onActivity { activity -> answerPicker(activity, arg.split(' ').filter { it.isNotBlank() }) }
                    "release" -> {
                        val (apk, code, name) = arg.split(' ')
                        release?.close()
                        release = ReleaseServer(File(apk), code.toInt(), name).also { System.setProperty("mycompress.update.releaseBase", it.releaseBase) }
                        HttpsURLConnection.setDefaultSSLSocketFactory(ReleaseServer.sslContext.socketFactory)
                        println("serving $apk as $code ($name) at ${release!!.releaseBase}")
                    }
                    "back" -> scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                    "wait" -> {
                        val end = System.currentTimeMillis() + arg.toLong()
                        while (System.currentTimeMillis() < end) {
                            Thread.sleep(50)
                            // Time passes for the UI too (snackbars time out, delays end).
                            compose.mainClock.advanceTimeBy(50)
                            shadowOf(Looper.getMainLooper()).idle()
                            showOutside(app)
                        }
                    }
                    "text" -> compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { printTexts(it) }
                    "shot" -> scenario.onActivity { activity ->
                        val view = activity.window.decorView
                        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                        view.draw(Canvas(bitmap))
                        File(arg).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                        println("saved $arg")
                    }
                    "quit" -> return
                    else -> throw IllegalArgumentException("unknown command: $command")
                }
                compose.waitForIdle()
                showOutside(app)
            }
        }
        release?.close()
    }

    /**
     * Prints what the phone shows outside the app: activities started for other apps and newly
     * posted notifications. A picker, which the app starts for a result, is kept for pick instead.
     */
    private fun showOutside(app: Application) {
        while (true) {
            val started = shadowOf(app).nextStartedActivityForResult ?: break
            if (started.requestCode >= 0) picker = started.intent else printStarted(app, started.intent)
        }
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications.forEach {
            if (posted.put("${it.tag}/${it.id}", it.notification) !== it.notification) {
                println("notification: ${it.notification.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${it.notification.extras.getCharSequence(Notification.EXTRA_TEXT)}")
            }
        }
    }

    /** One line: chooser title, action, MIME type, data URI and stream URIs, each URI checked to open. */
    private fun printStarted(app: Context, started: Intent) {
        val intent = IntentCompat.getParcelableExtra(started, Intent.EXTRA_INTENT, Intent::class.java)?.takeIf { started.action == Intent.ACTION_CHOOSER } ?: started
        val title = started.getCharSequenceExtra(Intent.EXTRA_TITLE)?.let { "chooser \"$it\" " } ?: ""
        val streams = IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
            ?: listOfNotNull(IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java))
        val folder = intent.type == DocumentsContract.Document.MIME_TYPE_DIR
        println("started: $title${intent.action} type=${intent.type} data=${intent.data?.let { checked(app, it, folder) }} streams=${streams.map { checked(app, it, false) }}")
    }

    /** The URI with whether the receiving app could open it (content:// and file:// URIs only). */
    private fun checked(app: Context, uri: Uri, folder: Boolean): String = if (uri.scheme != "content" && uri.scheme != "file") uri.toString() else runCatching {
        when {
            uri.scheme == "file" -> check(File(uri.path!!).let { if (folder) it.isDirectory else it.isFile && it.canRead() })
            folder -> check(app.contentResolver.query(uri, null, null, null, null)!!.use { it.moveToFirst() })
            else -> app.contentResolver.openInputStream(uri)!!.close()
        }
        "$uri (opens)"
    }.getOrElse { "$uri (does not open: $it)" }

    /** Answers the activity's pending picker the way the system picker would. */
    private fun answerPicker(activity: Activity, args: List<String>) {
        val pending = picker ?: throw IllegalStateException("no picker is open")
        picker = null
        val data = Intent()
        if (args.firstOrNull() == "--tree") {
            data.data = LocalFolderDocumentsProvider.install(activity, File(args[1]).absoluteFile)
        } else {
            val uris = args.map { File(it).absoluteFile }.map { file ->
                if (pending.action == Intent.ACTION_CREATE_DOCUMENT) file.createNewFile()
                LocalFolderDocumentsProvider.install(activity, file.parentFile!!)
                DocumentsContract.buildDocumentUri(LocalFolderDocumentsProvider.AUTHORITY, "${file.parentFile!!.name}/${file.name}")
            }
            data.data = uris.first()
            data.clipData = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        }
        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        shadowOf(activity).receiveResult(pending, Activity.RESULT_OK, data)
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("[${it.text}]") }
        node.children.forEach { printTexts(it) }
    }
}
