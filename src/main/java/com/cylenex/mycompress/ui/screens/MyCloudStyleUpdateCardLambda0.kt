/*
 * Runs state while either bitrate slider flag is set, and otherwise runs hasPendingUpdate.
 */
package com.cylenex.mycompress.ui.screens

private class MyCloudStyleUpdateCardLambda0(
    private val bitrateSliderDragging: Boolean,
    private val bitrateSliderUserGesturing: Boolean,
    private val state: () -> Unit,
    private val hasPendingUpdate: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (bitrateSliderDragging || bitrateSliderUserGesturing) {
        state() } else { hasPendingUpdate() }
    }
}
