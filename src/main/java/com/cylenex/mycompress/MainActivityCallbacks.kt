/*
 * Routes many UI callbacks through one Function1 object. The private classId picks the branch, and
 * the inherited receiver is cast to the object that branch works on: MainActivity,
 * TextFieldKeyInput, AndroidComposeView or MyCompressViewModel. Activity branches build share
 * intents or start an update install. View branches handle hardware key input and focus movement.
 * Most branches change settings, either by writing MyCompressViewModel._uiState directly or
 * through persistSettings. Branches that return a Boolean report whether the event was handled;
 * all others return Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR")

package com.cylenex.mycompress

import android.content.Intent
import android.net.Uri
import android.view.FocusFinder
import android.view.KeyCharacterMap
import android.view.KeyEvent
import androidx.compose.foundation.text.TextFieldKeyInput
import androidx.compose.foundation.text.selection.TextFieldPreparedSelection
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.requestInteropFocus
import androidx.compose.ui.focus.toAndroidFocusDirection
import androidx.compose.ui.graphics.toAndroidRect
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.text.input.CommitTextCommand
import com.cylenex.mycompress.diagnostics.CrashReporter
import com.cylenex.mycompress.ui.contract.AccentPalette
import com.cylenex.mycompress.ui.contract.AppThemeMode
import com.cylenex.mycompress.ui.contract.ArchiveFormat
import com.cylenex.mycompress.ui.contract.BatchRunState
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.OriginalsPolicy
import com.cylenex.mycompress.ui.contract.QualityPreset
import com.cylenex.mycompress.ui.contract.UpdateDownloadState
import com.cylenex.mycompress.ui.contract.VideoCodec
import com.cylenex.mycompress.ui.contract.VideoQualityPreset
import com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update

/**
 * The arguments before classId are passed unchanged to FunctionReferenceImpl. classId is the only
 * state this class adds and is fixed at construction, so one instance always runs the same branch;
 * any value without its own branch falls to the final else.
 */
class MainActivityCallbacks(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, private val classId: Int) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {
    /**
     * p0 is cast to the type each branch expects, so a wrong argument type throws
     * ClassCastException here rather than being ignored.
     */
    override fun invoke(p0: Any?): Any? {
        // Holds BatchRunState.IDLE. Branches 8 and 13 compare the current batchState against it to
        // decide whether jobOptions are rebuilt.
        val idleState = BatchRunState.IDLE
        return when (classId) {
            0 -> {
                // Each pair is a URI string and a MIME type. An empty list shares nothing and
                // returns Unit.
                val completed = p0 as List<Pair<String, String>>
                val activity = receiver as MainActivity
                if (completed.isNotEmpty()) {
                    if (completed.size == 1) {
                        val (uri, mimeType) = completed.first()
                        activity.shareCompressedFileSafely(uri, mimeType)
                    } else {
                        runCatching {
                            val uris = ArrayList<Uri>(completed.size)
                            var commonType: String? = null
                            for ((uriString, mimeType) in completed) {
                                val uri = Uri.parse(uriString)
                                // file:// URIs cannot be handed to other apps, so they are left out of the share
                                if (uri.scheme != "file") {
                                    uris.add(uri)
                                    // Keeps only the part before the slash and falls back to "*"
                                    // when there is no slash or the result is blank. Example:
                                    // image/jpeg and image/png both give "image", while image/png
                                    // followed by video/mp4 turns commonType into "*".
                                    val topLevel = mimeType.substringBefore('/', "*").ifBlank { "*" }
                                    commonType = if (commonType == null || commonType == topLevel) topLevel else "*"
                                }
                            }
                            if (uris.isEmpty()) {
                                activity.viewModel.showUserMessage("Saved in destination folder.")
                                // Because runCatching is inline, this returns from invoke itself,
                                // so no chooser is started when every entry was a file URI.
                                return Unit
                            }
                            val shareType = when (commonType) {
                                "image" -> "image/*"
                                "video" -> "video/*"
                                else -> "*/*"
                            }
                            val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
                            intent.type = shareType
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                            // Without the read grant, the receiving app could not open the content
                            // URIs in EXTRA_STREAM.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            activity.startActivity(Intent.createChooser(intent, "Share ${uris.size} compressed files"))
                        }.onFailure {
                            // Any failure while parsing or launching, such as no activity to
                            // handle the chooser, is recorded and reported to the user instead of
                            // being thrown.
                            CrashReporter.recordNonFatal("shareMultipleFiles", it)
                            activity.viewModel.showUserMessage("Could not share files.")
                        }
                    }
                }
                Unit
            }
            1 -> {
                val keyEvent = p0 as androidx.compose.ui.input.key.KeyEvent
                val nativeKeyEvent = keyEvent.nativeKeyEvent
                val input = receiver as TextFieldKeyInput
                // Only a key-down that yields a printable character becomes text to commit.
                // Control characters, key-ups and other events go to the key mapping below.
                val command = if (nativeKeyEvent.action == KeyEvent.ACTION_DOWN && !Character.isISOControl(nativeKeyEvent.unicodeChar)) {
                    val keyCombiner = input.keyCombiner
                    val unicodeChar = nativeKeyEvent.unicodeChar
                    // A dead key (accent) is held back and combined with the next typed character
                    val codePoint = if ((unicodeChar and KeyCharacterMap.COMBINING_ACCENT) != 0) {
                        // The accent is remembered in the key combiner and nothing is committed.
                        // The next printable key is combined with it, for example an acute accent
                        // followed by e gives é. When getDeadChar returns 0 there is no
                        // combination, and the plain character is used.
                        keyCombiner.deadKeyCode = unicodeChar and KeyCharacterMap.COMBINING_ACCENT_MASK
                        null
                    } else {
                        val deadKeyCode = keyCombiner.deadKeyCode
                        if (deadKeyCode != null) {
                            keyCombiner.deadKeyCode = null
                            KeyCharacterMap.getDeadChar(deadKeyCode, unicodeChar).takeIf { it != 0 } ?: unicodeChar
                        } else {
                            unicodeChar
                        }
                    }
                    // The code point may be a supplementary character, so it is appended as a code
                    // point, not as a Char. A cursor position of 1 puts the cursor after the
                    // inserted text.
                    codePoint?.let { CommitTextCommand(StringBuilder().appendCodePoint(it).toString(), 1) }
                } else {
                    null
                }
                val preparedSelectionState = input.preparedSelectionState
                val editable = input.editable
                var handled = false
                if (command != null) {
                    // In a read-only field a typed character is not applied and handled stays
                    // false, so the event can reach other handlers.
                    if (editable) {
                        input.onValueChange.invoke(input.state.processor.apply(listOf(command)))
                        // Typing resets the horizontal position remembered for vertical cursor
                        // moves, so the next up or down move measures from the new caret.
                        preparedSelectionState.cachedX = null
                        handled = true
                    }
                } else if (keyEvent.type == KeyEventType.KeyDown) {
                    val keyCommand = input.keyMapping.map(keyEvent)
                    // Commands that only move the cursor or selection run even when the field is
                    // not editable. Commands that change the text run only when it is.
                    if (keyCommand != null && (!keyCommand.editsText || editable)) {
                        val consumed = Ref.BooleanRef()
                        // consumed starts as true, and the executor can set it to false, which
                        // becomes the return value.
                        consumed.element = true
                        val layoutResult = input.state.layoutResult
                        val value = input.value
                        val selection = TextFieldPreparedSelection(value, input.offsetMapping, layoutResult, preparedSelectionState)
                        // onValueChange is called only when the command actually changed the text
                        // or the selection, so a command that does nothing sends no update.
                        if (selection.selection != value.selection || selection.annotatedString != value.annotatedString) {
                            input.onValueChange.invoke(value.copy(annotatedString = selection.annotatedString, selection = selection.selection))
                        }
                        // After any mapped command, the undo manager is told to take a new
                        // snapshot on the next edit.
                        input.undoManager?.forceNextSnapshot = true
                        handled = consumed.element
                    }
                }
                handled
            }
            2 -> {
                val result = p0 as (() -> Unit)
                val listeners = (receiver as AndroidComposeView).endApplyChangesListeners
                // The listener is added only if it is not already present, so registering the same
                // lambda twice keeps a single entry.
                if (!listeners.contains(result)) {
                    listeners.add(result)
                }
                Unit
            }
            3 -> {
                val focusDirection = p0 as FocusDirection
                val view = receiver as AndroidComposeView
                var handled = false
                // Enter and Exit have no Android view equivalent, so they return false without
                // searching.
                if (focusDirection != FocusDirection.Enter && focusDirection != FocusDirection.Exit) {
                    // Throws IllegalStateException if any remaining direction has no Android
                    // mapping.
                    val direction = checkNotNull(focusDirection.toAndroidFocusDirection()) { "Invalid focus direction" }
                    val rect = view.onFetchFocusRect()?.toAndroidRect()
                    val finder = FocusFinder.getInstance()
                    // When Compose supplies the rect of the focused item, the search starts from
                    // that rect. Otherwise it starts from the view that currently holds Android
                    // focus.
                    val next = if (rect == null) {
                        finder.findNextFocus(view, view.findFocus(), direction)
                    } else {
                        finder.findNextFocusFromRect(view, rect, direction)
                    }
                    if (next != null) {
                        // handled reflects whether the found view accepted focus; no candidate
                        // leaves it false.
                        handled = next.requestInteropFocus(direction, rect)
                    }
                }
                handled
            }
            4 -> {
                val logText = p0 as String
                val activity = receiver as MainActivity
                // The log text is shared as plain text, and a failure to open the chooser becomes
                // a user message instead of an exception.
                runCatching {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_SUBJECT, "My Compressor v0.7.0 Diagnostic Crash Log")
                    intent.putExtra(Intent.EXTRA_TEXT, logText)
                    activity.startActivity(Intent.createChooser(intent, "Share crash log"))
                }.onFailure {
                    activity.viewModel.showUserMessage("Could not open share sheet.")
                }
                Unit
            }
            5 -> {
                val apkPath = p0 as String
                (receiver as MainActivity).installVerifiedUpdateApk(apkPath)
                Unit
            }
            6 -> {
                val id = p0 as String
                (receiver as MyCompressViewModel).restoreFromTrash(id)
                Unit
            }
            7 -> {
                val it = p0 as AppThemeMode
                (receiver as MyCompressViewModel).persistSettings { settings -> settings.copy(themeMode = it) }
                Unit
            }
            8 -> {
                val sliderValue = p0 as Number
                val vm = receiver as MyCompressViewModel
                // Quality is clamped to 10..100 and then mapped to a resolution tier. Example: 75
                // gives FHD_1080P because it is at least 71 and below 80, and 5 becomes 10, which
                // gives SD_480P.
                val q = sliderValue.toInt().coerceIn(10, 100)
                val resolution = when {
                    q >= 88 -> MaxResolution.ORIGINAL
                    q >= 80 -> MaxResolution.UHD_4K
                    q >= 71 -> MaxResolution.FHD_1080P
                    q >= 60 -> MaxResolution.HD_720P
                    else    -> MaxResolution.SD_480P
                }

                // This branch changes only the in-memory state and does not go through
                // persistSettings. When preset, quality and resolution already match, the same
                // state object is returned unchanged.
                vm._uiState.update { state ->
                    if (state.settings.defaultPreset != QualityPreset.CUSTOM ||
                        state.settings.customQuality != q ||
                        state.settings.defaultMaxResolution != resolution
                    ) {
                        val newSettings = state.settings.copy(
                            defaultPreset = QualityPreset.CUSTOM,
                            customQuality = q,
                            defaultMaxResolution = resolution,
                        )
                        state.copy(
                            settings = newSettings,
                            jobOptions = if (state.batchState == idleState) newSettings.toJobOptions() else state.jobOptions,
                        )
                    } else state
                }
                Unit
            }
            9 -> {
                val sliderValue = p0 as Number
                val vm = receiver as MyCompressViewModel
                val q = sliderValue.toInt().coerceIn(10, 100)
                val resolution = when {
                    q >= 88 -> MaxResolution.ORIGINAL
                    q >= 80 -> MaxResolution.UHD_4K
                    q >= 71 -> MaxResolution.FHD_1080P
                    q >= 60 -> MaxResolution.HD_720P
                    else    -> MaxResolution.SD_480P
                }
                // Uses the same clamp and tiers as branch 8 but saves through persistSettings, and
                // it never touches jobOptions or compares against the old values.
                vm.persistSettings { it.copy(defaultPreset = QualityPreset.CUSTOM, customQuality = q, defaultMaxResolution = resolution) }
                Unit
            }
            10 -> {
                val maxResolution = p0 as MaxResolution
                val vm = receiver as MyCompressViewModel
                // Image quality that goes with the chosen resolution tier
                val quality = when (maxResolution) {
                    MaxResolution.ORIGINAL  -> 92
                    MaxResolution.UHD_4K    -> 84
                    MaxResolution.FHD_1080P -> 76
                    MaxResolution.HD_720P   -> 66
                    MaxResolution.SD_480P   -> 52
                }
                vm.persistSettings { it.copy(defaultPreset = QualityPreset.CUSTOM, customQuality = quality, defaultMaxResolution = maxResolution) }
                Unit
            }
            11 -> {
                val maxResolution = p0 as Int?
                (receiver as MyCompressViewModel).persistSettings { it.copy(targetPhotoSizeKb = maxResolution) }
                Unit
            }
            12 -> {
                val preset = p0 as VideoQualityPreset
                (receiver as MyCompressViewModel).persistSettings { it.copy(videoPreset = preset) }
                Unit
            }
            13 -> {
                val sliderValue = p0 as Number
                val vm = receiver as MyCompressViewModel

                // Bitrate is clamped to 500..16000 kbps before tiering. Example: 2500 gives
                // HD_720P, and 20000 becomes 16000, which gives ORIGINAL.
                val kbps = sliderValue.toInt().coerceIn(500, 16000)
                val resolution = when {
                    kbps >= 7200 -> MaxResolution.ORIGINAL
                    kbps >= 5000 -> MaxResolution.UHD_4K
                    kbps >= 3000 -> MaxResolution.FHD_1080P
                    kbps >= 1700 -> MaxResolution.HD_720P
                    else      -> MaxResolution.SD_480P
                }

                vm._uiState.update { state ->
                    if (state.settings.videoPreset != VideoQualityPreset.CUSTOM ||
                        state.settings.videoCustomBitrateKbps != kbps ||
                        state.settings.videoMaxResolution != resolution
                    ) {
                        val newSettings = state.settings.copy(
                            videoPreset = VideoQualityPreset.CUSTOM,
                            videoCustomBitrateKbps = kbps,
                            customVideoBitrateKbps = kbps,
                            videoMaxResolution = resolution,
                        )
                        state.copy(
                            settings = newSettings,
                            jobOptions = if (state.batchState == idleState) newSettings.toJobOptions() else state.jobOptions,
                        )
                    } else state
                }
                Unit
            }
            14 -> {
                val sliderValue = p0 as Number
                val vm = receiver as MyCompressViewModel
                val kbps = sliderValue.toInt().coerceIn(500, 16000)
                val resolution = when {
                    kbps >= 7200 -> MaxResolution.ORIGINAL
                    kbps >= 5000 -> MaxResolution.UHD_4K
                    kbps >= 3000 -> MaxResolution.FHD_1080P
                    kbps >= 1700 -> MaxResolution.HD_720P
                    else      -> MaxResolution.SD_480P
                }
                // Uses the same clamp and tiers as branch 13 but saves through persistSettings and
                // leaves jobOptions unchanged.
                vm.persistSettings {
                    it.copy(
                        videoPreset = VideoQualityPreset.CUSTOM,
                        videoCustomBitrateKbps = kbps,
                        customVideoBitrateKbps = kbps,
                        videoMaxResolution = resolution,
                    )
                }
                Unit
            }
            15 -> {
                val maxResolution = p0 as MaxResolution
                val vm = receiver as MyCompressViewModel
                // Video bitrate (kbps) that goes with the chosen resolution tier
                val bitrate = when (maxResolution) {
                    MaxResolution.ORIGINAL  -> 8500
                    MaxResolution.UHD_4K    -> 6000
                    MaxResolution.FHD_1080P -> 4000
                    MaxResolution.HD_720P   -> 2200
                    MaxResolution.SD_480P   -> 1200
                }
                vm.persistSettings {
                    it.copy(
                        videoPreset = VideoQualityPreset.CUSTOM,
                        videoCustomBitrateKbps = bitrate,
                        customVideoBitrateKbps = bitrate,
                        videoMaxResolution = maxResolution,
                    )
                }
                Unit
            }
            16 -> {
                val codec = p0 as VideoCodec
                (receiver as MyCompressViewModel).persistSettings { it.copy(preferHevcHardware = codec.preferHevc) }
                Unit
            }
            17 -> {
                val removeAudio = p0 as Boolean
                (receiver as MyCompressViewModel).persistSettings { it.copy(removeVideoAudio = removeAudio) }
                Unit
            }
            18 -> {
                val pickedColor = p0 as Number
                val vm = receiver as MyCompressViewModel
                val rgb = pickedColor.toInt()
                // Force the picked color fully opaque
                val argb = (0xFF shl 24) or (rgb and 0x00FFFFFF)
                // Changes only the in-memory settings, without saving. It also turns off the
                // custom surface tint, and it returns the state unchanged if the palette, color
                // and tint already match.
                vm._uiState.update { state ->
                    val s = state.settings
                    if (s.accentPalette != AccentPalette.CUSTOM || s.customPrimaryArgb != argb || s.useCustomSurfaceTint) {
                        state.copy(settings = s.copy(accentPalette = AccentPalette.CUSTOM, customPrimaryArgb = argb, useCustomSurfaceTint = false))
                    } else state
                }
                Unit
            }
            19 -> {
                p0 as Boolean
                (receiver as MyCompressViewModel).persistSettings { it.copy(turboModeEnabled = p0) }
                Unit
            }
            20 -> {
                p0 as Boolean
                (receiver as MyCompressViewModel).persistSettings { it.copy(convertPngToWebp = p0) }
                Unit
            }
            21 -> {
                p0 as Boolean
                (receiver as MyCompressViewModel).persistSettings { it.copy(keepExif = p0) }
                Unit
            }
            22 -> {
                p0 as Boolean
                (receiver as MyCompressViewModel).persistSettings { it.copy(skipDuplicatesByDefault = p0) }
                Unit
            }
            23 -> {
                val sliderValue = p0 as Number
                val vm = receiver as MyCompressViewModel

                // The archive level is clamped to 1..19, so 0 is stored as 1 and 25 as 19.
                val level = sliderValue.toInt().coerceIn(1, 19)
                vm.persistSettings { it.copy(archiveLevel = level) }
                Unit
            }
            24 -> {
                val archiveFormat = p0 as ArchiveFormat
                (receiver as MyCompressViewModel).persistSettings { it.copy(archiveFormat = archiveFormat) }
                Unit
            }
            25 -> {
                val originalsPolicy = p0 as OriginalsPolicy
                (receiver as MyCompressViewModel).persistSettings { it.copy(originalsPolicy = originalsPolicy) }
                Unit
            }
            26 -> {
                val newId = p0 as String
                (receiver as MyCompressViewModel).restoreFromTrash(newId)
                Unit
            }
            27 -> {
                val pickedColor = p0 as Number
                val vm = receiver as MyCompressViewModel
                val rgb = pickedColor.toInt()
                // Force the picked color fully opaque
                val argb = (0xFF shl 24) or (rgb and 0x00FFFFFF)
                // Applies the same opaque color as branch 18 but saves it through persistSettings
                // with no prior comparison.
                vm.persistSettings { it.copy(accentPalette = AccentPalette.CUSTOM, customPrimaryArgb = argb, useCustomSurfaceTint = false) }
                Unit
            }
            28 -> {
                val value = p0 as Boolean
                (receiver as MyCompressViewModel).persistSettings { it.copy(checkUpdatesEnabled = value) }

                // Turning auto-check off also resets the download state to Idle in memory. Turning
                // it on leaves the download state as it is.
                if (!value) {
                    (receiver as MyCompressViewModel)._uiState.update { state ->
                        state.copy(update = state.update.copy(downloadState = UpdateDownloadState.Idle))
                    }
                }
                Unit
            }
            else -> {
                // Reached for every classId without its own branch; the string is passed unchanged
                // to removeWatchedFolder.
                val folderId = p0 as String
                (receiver as MyCompressViewModel).removeWatchedFolder(folderId)
                Unit
            }
        }
    }
}
