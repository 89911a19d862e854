/*
 * Device stand-in: starts the app the way a phone would, on Robolectric, and plays the user's part.
 * It creates the manifest's content providers (Robolectric does not), registers the stand-in
 * MediaStore, documents provider and video codecs, launches MainActivity and runs the commands that
 * Phone hands it, one after another, each followed by waiting for the UI to settle:
 *   tap TEXT            click the first node showing TEXT (exact, else a substring)
 *   type TEXT           type into the focused or first editable field
 *   pick PATH...        answer the pending picker with file:// URIs (or a document to create)
 *   pick --tree DIR     answer the pending folder picker with DIR as a documents tree URI
 *   back                press back
 *   wait MS             let MS milliseconds pass, background work included
 *   text                print the visible texts
 *   shot FILE.png       save a screenshot of the window
 *   quit                stop
 * Commands come from Phone (the phone.commands property) or standard input. It is not a test (its
 * name does not end in Test), so the test run skips it.
 */
package com.cylenex.mycompress.device

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cylenex.mycompress.MainActivity
import com.cylenex.mycompress.stubs.JCodecMediaCodecs
import com.cylenex.mycompress.stubs.LocalFolderDocumentsProvider
import com.cylenex.mycompress.stubs.LocalFolderMediaStoreProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = [LocalFolderDocumentsProvider.DocumentsQueryShadow::class])
class PhoneSession {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // androidx.startup (WorkManager, lifecycle, emoji) and the FileProvider live in providers.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach { info ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
        }
        LocalFolderMediaStoreProvider.install()
        JCodecMediaCodecs.install()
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
                    "type" -> (compose.onAllNodes(isFocused() and hasSetTextAction()).fetchSemanticsNodes().firstOrNull()
                        ?.let { compose.onAllNodes(isFocused() and hasSetTextAction())[0] } ?: compose.onAllNodes(hasSetTextAction())[0]).performTextInput(arg)
                    "pick" -> scenario.onActivity { activity -> answerPicker(activity, arg.split(' ').filter { it.isNotBlank() }) }
                    "back" -> scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                    "wait" -> {
                        val end = System.currentTimeMillis() + arg.toLong()
                        while (System.currentTimeMillis() < end) {
                            Thread.sleep(50)
                            shadowOf(Looper.getMainLooper()).idle()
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
            }
        }
    }

    /** Answers the activity's pending picker the way the system picker would. */
    private fun answerPicker(activity: Activity, args: List<String>) {
        val pending = shadowOf(activity).nextStartedActivityForResult ?: throw IllegalStateException("no picker is open")
        val data = Intent()
        if (args.firstOrNull() == "--tree") {
            data.data = LocalFolderDocumentsProvider.install(activity, File(args[1]).absoluteFile)
        } else {
            val uris = args.map { Uri.fromFile(File(it).absoluteFile) }
            data.data = uris.first()
            data.clipData = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        }
        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        shadowOf(activity).receiveResult(pending.intent, Activity.RESULT_OK, data)
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("[${it.text}]") }
        node.children.forEach { printTexts(it) }
    }
}
