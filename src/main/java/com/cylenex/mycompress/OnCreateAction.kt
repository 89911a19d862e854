/*
 * Runs one of many no-argument actions, chosen by an integer classId, against a bound receiver
 * that each case casts to the type it expects. The actions include battery-optimization and
 * notification permission requests, back-dispatcher bookkeeping, and commands on the compressor
 * view model for batches, benchmarks, trash, history and
 * updates. Most view-model cases launch a coroutine in viewModelScope with vmErrorHandler, so
 * invoke returns before that work finishes. Cases 3 to 7, Compose focus and content-capture
 * internals that reach private library members, do nothing here; case 3 was a focus
 * invalidation pass. Two private inline
 * helpers walk the modifier node tree to find the focus targets for that pass.
 * No case calls them now.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.cylenex.mycompress

import android.provider.Settings
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.runtime.collection.mutableVectorOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusTargetNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.requireLayoutNode
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import com.cylenex.mycompress.ui.contract.MyCompressUiEvent
import com.cylenex.mycompress.ui.contract.UpdateDownloadState
import com.cylenex.mycompress.ui.viewmodel.runBenchmarkSuspend
import com.cylenex.mycompress.ui.viewmodel.runStartBatch
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Kind-set bit that marks focus target nodes.
private const val FOCUS_TARGET_MASK = 0x400

/**
 * classId picks the branch of invoke, and receiver is the object every branch casts and acts on;
 * the other parameters go straight to FunctionReferenceImpl. If the receiver's type does not fit
 * the chosen classId, the cast throws ClassCastException.
 */
class OnCreateAction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val classId: Int
) : FunctionReferenceImpl(
    arity, receiver, owner,
    name, signature, flags
), Function0<Any?> {
    /**
     * Every branch returns Unit.
     */
    override fun invoke(): Any? {
        return when (classId) {
            0 -> {
                val activity = receiver as MainActivity
                // Show battery-optimization exemption dialog
                runCatching {
                    // First asks the system to exempt this package, using "package:" plus
                    // packageName as the data URI. Any throw, such as no activity handling the
                    // intent, falls through to the general settings screen.
                    activity.startActivity(
                        android.content.Intent(
                            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                            android.net.Uri.parse("package:${activity.packageName}")
                        )
                    )
                }.onFailure {
                    // The fallback opens the battery-optimization settings list without naming a
                    // package. If that also throws, the user only gets a text message through the
                    // view model.
                    runCatching {
                        activity.startActivity(android.content.Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                    }
                    .onFailure {
                        activity.viewModel.showUserMessage("Open Settings → Battery → allow My Compressor in background.")
                    }
                }
                // Both startActivity calls sit inside runCatching, so this branch never passes
                // their exceptions on to the caller.
                Unit
            }
            // Asks the dispatcher to recompute which of its callbacks are enabled; case 2 does the
            // same.
            1 -> {
                (receiver as OnBackPressedDispatcher).updateEnabledCallbacks()
                Unit
            }
            2 -> {
                (receiver as OnBackPressedDispatcher).updateEnabledCallbacks()
                Unit
            }
            3 -> {
                Unit
            }
            4 -> {
                Unit
            }
            5 -> {
                Unit
            }
            6 -> {
                Unit
            }
            7 -> {
                Unit
            }
            8 -> {
                val activity = receiver as MainActivity
                // The permission is requested only on API 33 and up, where POST_NOTIFICATIONS is a
                // runtime permission, and only when it is not yet granted. runCatching swallows
                // any failure from launch.
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    val hasPermission = ContextCompat.checkSelfPermission(
                        activity,
                        android.Manifest.permission.POST_NOTIFICATIONS
                    ) == android.content.pm.PackageManager.PERMISSION_GRANTED
                    if (!hasPermission) {
                        runCatching {
                            activity.notificationPermissionLauncher.launch(
                                android.Manifest.permission.POST_NOTIFICATIONS
                            )
                        }
                        Unit
                    } else {
                        Unit
                    }
                } else {
                    Unit
                }
            }
            9 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                // The scan is started only when isAutoScanRunning is false in the current state
                // snapshot.
                if (!viewModel._uiState.value.isAutoScanRunning) {
                    // Launching in viewModelScope ties the work to the view model's lifetime and
                    // sends uncaught errors to vmErrorHandler. invoke returns right away.
                    viewModel.viewModelScope.launch(viewModel.vmErrorHandler) { viewModel.runAutoCompressScanNow() }
                    Unit
                } else {
                    Unit
                }
            }
            10 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                // Uses the same launch pattern as case 9 but checks no state first; cases 11, 12,
                // 16, 17 and later ones follow this pattern too.
                viewModel.viewModelScope.launch(viewModel.vmErrorHandler) { viewModel.pauseBatch() }
                Unit
            }
            11 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                viewModel.viewModelScope.launch(viewModel.vmErrorHandler) { viewModel.resumeBatch() }
                Unit
            }
            12 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                viewModel.viewModelScope.launch(viewModel.vmErrorHandler) { viewModel.clearBatchList() }
                Unit
            }
            13 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                val currentState = viewModel._uiState.value
                // A benchmark that is already running blocks a new one. The quality is captured
                // before launch, so the run uses the value from when it was started even if
                // settings change during it.
                if (!currentState.benchmark.isRunning) {
                    val quality = currentState.settings.effectiveQuality
                    viewModel.viewModelScope.launch(viewModel.vmErrorHandler) { viewModel.runBenchmarkSuspend(quality) }
                    Unit
                } else {
                    Unit
                }
            }
            14 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                // Called directly rather than launched here, so any threading is left to
                // startUpdateDownloadAndInstall.
                viewModel.startUpdateDownloadAndInstall()
                Unit
            }
            15 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                // With no available update this does nothing. Otherwise its versionCode is saved
                // as skipped, and the offer is dropped with the download state reset to Idle.
                val availableUpdate = viewModel._uiState.value.update.availableUpdate
                availableUpdate?.let { update ->
                    viewModel.persistSettings { settings ->
                        settings.copy(dismissedUpdateVersionCode = update.versionCode)
                    }
                    // update applies this copy atomically against the state flow's current value,
                    // so concurrent updates to other fields are not lost.
                    viewModel._uiState.update { it.copy(update = it.update.copy(availableUpdate = null, downloadState = UpdateDownloadState.Idle)) }
                } ?: Unit
            }
            16 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                viewModel.viewModelScope.launch(viewModel.vmErrorHandler) { viewModel.emptyAllTrash() }
                Unit
            }
            17 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                viewModel.viewModelScope.launch(viewModel.vmErrorHandler) { viewModel.clearCompressionHistory() }
                Unit
            }
            18 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                viewModel.viewModelScope.launch(viewModel.vmErrorHandler) { viewModel.clearBatchList() }
                Unit
            }
            19 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                viewModel.viewModelScope.launch(viewModel.vmErrorHandler) { viewModel.emptyAllTrash() }
                Unit
            }
            20 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                viewModel.viewModelScope.launch(viewModel.vmErrorHandler) { viewModel.clearCompressionHistory() }
                Unit
            }
            21 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                viewModel.viewModelScope.launch(viewModel.vmErrorHandler) { viewModel.refreshMediaSamples() }
                Unit
            }
            22 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                // With checkUpdatesEnabled off, a message is emitted instead of running a check.
                // tryEmit does not suspend and returns false if the event flow cannot take the
                // message right away.
                if (!viewModel._uiState.value.settings.checkUpdatesEnabled) {
                    viewModel._uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Turn on 'Check for updates' first."))
                } else {
                    viewModel.performUpdateCheck(true)
                }
                Unit
            }
            23 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                viewModel.startUpdateDownloadAndInstall()
                Unit
            }
            24 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                // Clears the chosen destination tree URI in the saved settings, then tells the
                // user.
                viewModel.persistSettings { settings -> settings.copy(outputBaseTreeUri = null) }
                viewModel._uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Destination reset to Download/Compressed"))
                Unit
            }
            25 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                val currentState = viewModel._uiState.value
                // An empty file list does nothing. Example: with 5 files, if countActionableItems
                // (which honours skipDuplicates) returns 3, runStartBatch(currentState, 3) is
                // launched; if it returns 0, only the message is emitted.
                if (currentState.files.isNotEmpty()) {
                    val actionableCount = com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel.countActionableItems(
                        currentState.files,
                        currentState.jobOptions.skipDuplicates
                    )
                    if (actionableCount != 0) {
                        // startBatch gets the same state snapshot that was used for counting.
                        viewModel.viewModelScope.launch(viewModel.vmErrorHandler) { viewModel.runStartBatch(currentState, actionableCount) }
                    } else {
                        viewModel._uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("All selected files are already compressed or duplicates."))
                    }
                    Unit
                } else {
                    Unit
                }
            }
            26 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                viewModel.viewModelScope.launch(viewModel.vmErrorHandler) { viewModel.pauseBatch() }
                Unit
            }
            27 -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                viewModel.viewModelScope.launch(viewModel.vmErrorHandler) { viewModel.resumeBatch() }
                Unit
            }
            else -> {
                // Any classId not matched above cancels the batch.
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                viewModel.viewModelScope.launch(viewModel.vmErrorHandler) { viewModel.cancelBatch() }
                Unit
            }
        }
    }
}

// Walks the delegate chain starting at [start] and reports every focus target found in it.
private inline fun visitFocusTargetDelegates(start: Modifier.Node, block: (FocusTargetNode) -> Unit) {
    // node is the current candidate and stack holds the other branches still to visit. The stack
    // is created only when a node has more than one matching delegate.
    var node: Modifier.Node? = start
    var stack: MutableVector<Modifier.Node>? = null
    while (node != null) {
        // A focus target is reported, and its own delegates are not searched further.
        if (node is FocusTargetNode) {
            block(node)
        } else if ((node.kindSet and FOCUS_TARGET_MASK) != 0 && node is DelegatingNode) {
            var delegate = node.delegate
            var count = 0
            while (delegate != null) {
                if ((delegate.kindSet and FOCUS_TARGET_MASK) != 0) {
                    // Example: delegates A (bit set), B (no bit) and C (bit set). A becomes node
                    // at count 1. At C, count 2 moves A onto the new stack, clears node and pushes
                    // C, so both are popped later.
                    count++
                    if (count == 1) {
                        node = delegate
                    } else {
                        if (stack == null) {
                            stack = mutableVectorOf<Modifier.Node>()
                        }
                        if (node != null) {
                            stack.add(node)
                            node = null
                        }
                        stack.add(delegate)
                    }
                }
                delegate = delegate.child
            }
            // A single matching delegate is visited directly instead of through the stack
            if (count == 1) {
                // continue skips the pop, so the single delegate is examined directly on the next
                // pass.
                continue
            }
        }
        // The next node comes from ModifierNodeStack.pop on the stack, and the walk ends once that
        // gives null.
        node = ModifierNodeStack.pop(stack)
    }
}

// Reports the focus targets of [node] itself and of the nearest focus-target nodes below it.
private inline fun visitSelfAndChildFocusTargets(node: Modifier.Node, block: (FocusTargetNode) -> Unit) {
    // The node's own delegate chain is searched first; the attachment check comes only after that.
    visitFocusTargetDelegates(node, block)
    if (!node.isAttached) {
        throw IllegalStateException("visitChildren called on an unattached node")
    }
    val branches = mutableVectorOf<Modifier.Node>()
    val child = node.child
    // With no modifier child, branches is filled by ModifierNodeStack.addLayoutNodeChildren from
    // node; otherwise the child is the single starting branch.
    if (child == null) {
        ModifierNodeStack.addLayoutNodeChildren(branches, node)
    } else {
        branches.add(child)
    }
    while (branches.isNotEmpty()) {
        // Branches are taken from the end, so the vector works as a stack.
        val branch = branches.removeAt(branches.size - 1)
        // If nothing below this branch has the focus-target bit, its chain is skipped and the
        // search moves on through ModifierNodeStack.addLayoutNodeChildren for the branch.
        if ((branch.aggregateChildKindSet and FOCUS_TARGET_MASK) == 0) {
            ModifierNodeStack.addLayoutNodeChildren(branches, branch)
            continue
        }
        // Walks down the child chain to the first node with the bit, visits that node's delegates
        // and then stops. Nodes deeper in the chain are not visited, so only the nearest targets
        // are reported.
        var current: Modifier.Node? = branch
        while (current != null) {
            if ((current.kindSet and FOCUS_TARGET_MASK) != 0) {
                visitFocusTargetDelegates(current, block)
                break
            }
            current = current.child
        }
    }
}

// The stack helpers the two walks above use.
private object ModifierNodeStack {
    fun pop(stack: MutableVector<Modifier.Node>?): Modifier.Node? =
        if (stack == null || stack.isEmpty()) null else stack.removeAt(stack.size - 1)

    // Adds the head node of each child layout node, last child first.
    fun addLayoutNodeChildren(branches: MutableVector<Modifier.Node>, node: Modifier.Node) {
        node.requireLayoutNode()._children.forEachReversed { branches.add(it.nodes.head) }
    }
}
