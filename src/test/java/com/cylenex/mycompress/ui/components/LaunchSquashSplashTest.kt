/*
 * Checks that LaunchSquashSplash calls its finish lambda exactly once, either when its timed
 * animation ends or at once on a tap. The compose clock is driven by hand, so the animation moves
 * only when a test advances it, and finished counts the calls.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LaunchSquashSplashTest {
    @get:Rule val rule = createComposeRule()
    /**
     * Counts finish calls; a value above 1 would mean both the tap and the timer fired.
     */
    private var finished = 0

    private fun start() {
        rule.mainClock.autoAdvance = false
        rule.setContent { LaunchSquashSplash { finished++ } }
        rule.onNodeWithText("My Compressor").assertExists()
        rule.onNodeWithText("On-device \u00b7 60fps \u00b7 Smart Squeeze").assertExists()
    }

    @Test
    fun animationRunsItsPhasesThenFinishes() {
        start()
        // At 600 ms the splash must still be running, while 3,600 ms in total must be past its
        // end.
        rule.mainClock.advanceTimeBy(600)
        assertEquals(0, finished)
        rule.mainClock.advanceTimeBy(3_000)
        assertEquals(1, finished)
    }

    @Test
    fun tapFinishesAtOnceAndOnlyOnce() {
        start()
        rule.onNodeWithText("My Compressor").performClick()
        assertEquals(1, finished)
        // Advancing past the animation's end after the tap proves that the timed path does not
        // call finish a second time.
        rule.mainClock.advanceTimeBy(3_000)
        assertEquals(1, finished)
    }
}
