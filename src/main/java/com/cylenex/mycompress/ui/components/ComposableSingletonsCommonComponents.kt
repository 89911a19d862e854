/*
 * Wraps the shared lambdas from SharedComposableContent and SharedButtonLabels as
 * ComposableLambda objects, each built once when this object initialises. Every call passes a
 * fixed integer key, tracked set to false and the block. Keys must stay distinct and unchanged,
 * since a new key gives the content a new group.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

// Each key identifies the lambda's group in the composition
@Suppress("unused")
object ComposableSingletonsCommonComponents {
    @JvmField
    val openCompressedFileIcon: ComposableLambda =
        composableLambdaInstance(1442506639, false, SharedComposableContent.openCompressedFileIcon)
    @JvmField
    val shareCompressedFileIcon: ComposableLambda =
        composableLambdaInstance(1946284088, false, SharedComposableContent.shareCompressedFileIcon)
    @JvmField
    val openIcon: ComposableLambda =
        composableLambdaInstance(649873599, false, SharedComposableContent.openIcon)
    @JvmField
    val shareIcon: ComposableLambda =
        composableLambdaInstance(-1911792266, false, SharedComposableContent.shareIcon)
    @JvmField
    val trashIcon: ComposableLambda =
        composableLambdaInstance(-1035317804, false, SharedComposableContent.trashIcon)
    /**
     * These two wrap RowScope-receiver blocks; composableLambdaInstance takes the block untyped,
     * so both shapes fit.
     */
    @JvmField
    val restoreButtonLabel: ComposableLambda =
        composableLambdaInstance(1074795659, false, SharedButtonLabels.restoreButtonLabel)
    @JvmField
    val emptyAllButtonLabel: ComposableLambda =
        composableLambdaInstance(1406735370, false, SharedButtonLabels.emptyAllButtonLabel)
    /**
     * The last one returns to SharedComposableContent for the empty-trash text.
     */
    @JvmField
    val trashEmptyText: ComposableLambda =
        composableLambdaInstance(1452905220, false, SharedComposableContent.trashEmptyText)
}
