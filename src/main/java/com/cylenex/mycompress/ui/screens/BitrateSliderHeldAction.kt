/*
 * Runs whileSliderHeld while either bitrate slider flag is set, and runs otherwise when neither is.
 */
package com.cylenex.mycompress.ui.screens

private class BitrateSliderHeldAction(
    private val bitrateSliderDragging: Boolean,
    private val bitrateSliderUserGesturing: Boolean,
    private val whileSliderHeld: () -> Unit,
    private val otherwise: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (bitrateSliderDragging || bitrateSliderUserGesturing) {
        whileSliderHeld() } else { otherwise() }
    }
}
