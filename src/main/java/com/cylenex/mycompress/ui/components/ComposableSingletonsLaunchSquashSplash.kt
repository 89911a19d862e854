/*
 * Wraps the on-device badge text from SharedComposableContent as one ComposableLambda, built
 * once, with its own fixed key and tracked set to false.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("unused")
object ComposableSingletonsLaunchSquashSplash {
    @JvmField
    val onDeviceBadgeText: ComposableLambda =
        composableLambdaInstance(-86423916, false, SharedComposableContent.onDeviceBadgeText)
}
