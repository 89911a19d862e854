/*
 * Bundles several unrelated small behaviours behind one class, and the integer fixed at
 * construction decides which branch each method runs. The branches cover moving a text selection
 * while a handle is dragged, rectangle inclusion tests, the two sRGB transfer curves, a player
 * error event and an analytics collector factory. That integer is the only state, and it never
 * changes after construction. A method whose branches don't name the instance's code falls to its
 * else case.
 */
package androidx.compose.animation.core

import androidx.compose.foundation.text.findFollowingBreak
import androidx.compose.foundation.text.findPrecedingBreak
import androidx.compose.foundation.text.selection.Selection
import androidx.compose.foundation.text.selection.SelectionAdjustment
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.colorspace.DoubleFunction
import androidx.compose.ui.node.DepthSortedSet
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.input.GapBuffer
import androidx.media3.common.Player
import androidx.media3.common.VideoFrameProcessingException
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.SystemClock
import androidx.media3.effect.GlShaderProgram
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.analytics.MediaMetricsListener
import androidx.startup.StartupException
import androidx.work.WorkManager
import com.google.common.base.Function

/**
 * Implements several single-method interfaces at once, so one instance can be passed to whichever
 * API asks for any of them.
 */
class EasingKtExternalSyntheticLambda0 : Easing, DoubleFunction, GlShaderProgram.ErrorListener,
    Function<Any?, Any?>, ListenerSet.Event<Any> {
    /** Picks which of the bundled implementations this instance runs. */
    @JvmField
    val switching_field: Int

    /**
     * Any integer is accepted; a code with no matching branch takes each method's else case.
     */
    constructor(i: Int) {
        this.switching_field = i
    }

    /**
     * The event time is ignored and the code is fixed at 24, which invoke(Any) handles only by
     * casting.
     */
    constructor(eventTime: AnalyticsListener.EventTime) {
        this.switching_field = 24
    }

    constructor(eventTime: AnalyticsListener.EventTime, z: Boolean) {
        this.switching_field = 20
    }

    /**
     * Reads the layout (set), the previous selection, the cross status and which handle is dragged
     * from depthSortedSet, and returns the resulting selection.
     */
    fun adjust(depthSortedSet: DepthSortedSet): Selection? {
        return when (this.switching_field) {
            1 -> {
                val selectable = depthSortedSet.set as GapBuffer
                // Both anchors come from the same layout, the start from capacity and the end from
                // gapStart; the selection is crossed only when crossStatus is 1.
                val selection = Selection(selectable.anchorForOffset(selectable.capacity), selectable.anchorForOffset(selectable.gapStart), depthSortedSet.crossStatus == 1)
                selection
            }
            // Codes 2 and 3 differ only in the SelectionAdjustment instance passed to the boundary
            // adjustment.
            2 -> WorkManager.`_access$adjustToBoundaries`(depthSortedSet, SelectionAdjustment.Companion.`INSTANCE$1`)
            3 -> WorkManager.`_access$adjustToBoundaries`(depthSortedSet, SelectionAdjustment.Companion.INSTANCE)
            else -> {
                // Any code other than 1 to 3 moves only the dragged handle of the previous
                // selection; with no previous selection it behaves like code 2.
                var selection = depthSortedSet.`mapOfOriginalDepth$delegate` as Selection?
                if (selection == null) {
                    selection = WorkManager.`_access$adjustToBoundaries`(depthSortedSet, SelectionAdjustment.Companion.`INSTANCE$1`)
                } else {
                    val selectable = depthSortedSet.set as GapBuffer
                    val isStartHandle = depthSortedSet.extraAssertions
                    var previousAnchor = selection.end
                    var startAnchor = selection.start
                    val movedAnchor: Selection.AnchorInfo
                    val endAnchor: Selection.AnchorInfo
                    // Only the dragged handle moves; previousAnchor ends up holding its old position.
                    if (isStartHandle) {
                        movedAnchor = WorkManager.`_access$updateSelectionBoundary`(depthSortedSet, selectable, startAnchor)
                        endAnchor = previousAnchor
                        previousAnchor = startAnchor
                        startAnchor = movedAnchor
                    } else {
                        movedAnchor = WorkManager.`_access$updateSelectionBoundary`(depthSortedSet, selectable, previousAnchor)
                        endAnchor = movedAnchor
                    }
                    // If the dragged anchor did not move, the previous selection object is
                    // returned as it is.
                    if (movedAnchor != previousAnchor) {
                        // Status 1 always counts as crossed, and status 3 counts as crossed only
                        // by offsets, so start 8 and end 5 is crossed; any other status is
                        // uncrossed.
                        val crossed = depthSortedSet.crossStatus == 1 ||
                            depthSortedSet.crossStatus == 3 && startAnchor.offset > endAnchor.offset
                        selection = Selection(startAnchor, endAnchor, crossed)
                        val layoutInfo = depthSortedSet.set as GapBuffer
                        val newStart = selection.start
                        val newEnd = selection.end
                        // A collapsed selection is widened to the nearest character break.
                        val collapsed = if (newStart.selectableId == newEnd.selectableId) {
                            newStart.offset == newEnd.offset
                        } else {
                            // Across two selectables the range is empty when, in selection order,
                            // the first handle sits at the end of the text and the second at
                            // offset 0; for an uncrossed selection that means start offset equal
                            // to the text length, say 12, and end offset 0.
                            val handlesCrossed = selection.handlesCrossed
                            (if (handlesCrossed) newStart else newEnd).offset == 0 &&
                                (layoutInfo.buffer as TextLayoutResult).layoutInput.text.text.length == (if (handlesCrossed) newEnd else newStart).offset
                        }
                        if (collapsed) {
                            val text = (layoutInfo.buffer as TextLayoutResult).layoutInput.text.text
                            val previousSelection = depthSortedSet.`mapOfOriginalDepth$delegate` as Selection?
                            if (previousSelection != null && text.length != 0) {
                                val length = text.length
                                val isStart = depthSortedSet.extraAssertions
                                val offset = layoutInfo.capacity
                                // At offset 0 only a following break exists and at the text end
                                // only a preceding one, so the handle moves inward and
                                // handlesCrossed is set to match the resulting order.
                                selection = if (offset == 0) {
                                    val followingBreak = findFollowingBreak(text, 0)
                                    if (isStart) {
                                        selection.copy(start = WorkManager.changeOffset(selection.start, layoutInfo, followingBreak), handlesCrossed = true)
                                    } else {
                                        selection.copy(end = WorkManager.changeOffset(selection.end, layoutInfo, followingBreak), handlesCrossed = false)
                                    }
                                } else if (offset == length) {
                                    val precedingBreak = findPrecedingBreak(text, length)
                                    if (isStart) {
                                        selection.copy(start = WorkManager.changeOffset(selection.start, layoutInfo, precedingBreak), handlesCrossed = false)
                                    } else {
                                        selection.copy(end = WorkManager.changeOffset(selection.end, layoutInfo, precedingBreak), handlesCrossed = true)
                                    }
                                } else {
                                    val wasCrossed = previousSelection.handlesCrossed
                                    // In the middle, an uncrossed start handle moves back to the
                                    // preceding break and an uncrossed end handle moves forward; a
                                    // previously crossed selection reverses both.
                                    val breakOffset = if (isStart xor wasCrossed) {
                                        findPrecedingBreak(text, offset)
                                    } else {
                                        findFollowingBreak(text, offset)
                                    }
                                    if (isStart) {
                                        selection.copy(start = WorkManager.changeOffset(selection.start, layoutInfo, breakOffset), handlesCrossed = wasCrossed)
                                    } else {
                                        selection.copy(end = WorkManager.changeOffset(selection.end, layoutInfo, breakOffset), handlesCrossed = wasCrossed)
                                    }
                                }
                            }
                        }
                    }
                }
                selection
            }
        }
    }

    /**
     * Every call builds a new collector around the given clock, and a non-SystemClock argument
     * fails the cast with ClassCastException.
     */
    override fun apply(obj: Any?): Any? {
        val systemClock = obj as SystemClock
        return DefaultAnalyticsCollector(systemClock)
    }

    override fun invoke(obj: Any) {
        when (this.switching_field) {
            13 -> {
                val listener = obj as Player.Listener
                // Code 13 reports a release timeout to each Player listener as an
                // ExoPlaybackException that wraps a StartupException.
                val cause = StartupException("Player release timed out.")
                val exoPlaybackException = ExoPlaybackException(2, cause, 1003)
                listener.onPlayerError(exoPlaybackException)
            }
            // All other codes only cast the argument, which throws ClassCastException when it is
            // not a MediaMetricsListener, and call nothing on it.
            14 -> obj as MediaMetricsListener
            15 -> obj as MediaMetricsListener
            16 -> obj as MediaMetricsListener
            17 -> obj as MediaMetricsListener
            18 -> obj as MediaMetricsListener
            19 -> obj as MediaMetricsListener
            20 -> obj as MediaMetricsListener
            21 -> obj as MediaMetricsListener
            22 -> obj as MediaMetricsListener
            23 -> obj as MediaMetricsListener
            24 -> obj as MediaMetricsListener
            25 -> obj as MediaMetricsListener
            26 -> obj as MediaMetricsListener
            27 -> obj as MediaMetricsListener
            else -> obj as MediaMetricsListener
        }
    }

    /**
     * Code 8 accepts any overlap; every other code needs only the centre of rect inside rect2, so
     * a rect half outside rect2 still counts.
     */
    fun isIncluded(rect: Rect, rect2: Rect): Boolean {
        return when (this.switching_field) {
            8 -> rect.overlaps(rect2)
            else -> rect2.contains_k_4lQ0M(rect.getCenter_F1C5BW0())
        }
    }

    override fun onError(videoFrameProcessingException: VideoFrameProcessingException) {
    }

    /**
     * Codes 5 and 6 give the two directions of the sRGB curve, and any other code returns d
     * unchanged.
     */
    override fun invoke(d: Double): Double {
        return when (this.switching_field) {
            5 -> {
                // sRGB encoding: linear to gamma
                val abs = Math.abs(d)
                // Magnitudes below the threshold take the linear piece and larger ones take the
                // power piece.
                val result = if (abs < 0.0031308049535603718) abs / 0.07739938080495357 else (Math.pow(abs, 0.4166666666666667) - 0.05213270142180095) / 0.9478672985781991
                // copySign mirrors the curve for negative input, so invoke(-x) equals -invoke(x).
                Math.copySign(result, d)
            }
            6 -> {
                // sRGB decoding: gamma to linear
                val abs = Math.abs(d)
                val result = if (abs >= 0.04045) Math.pow(0.9478672985781991 * abs + 0.05213270142180095, 2.4) else abs * 0.07739938080495357
                Math.copySign(result, d)
            }
            else -> d
        }
    }

    /**
     * Returns progress unchanged, so as an easing it is linear.
     */
    override fun transform(f: Float): Float {
        return f
    }
}
