/*
 * Collects the shared corner shapes and spacing values for cards and screens, so that components
 * draw from one set of dimensions.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object AppCardDefaults {
    val CardContentPadding: Dp
    val CardSpacing: Dp
    val InnerShape: RoundedCornerShape
    val ScreenHorizontalPadding: Dp
    val ScreenVerticalPadding: Dp
    val ShadowElevation: Dp

    val Shape: RoundedCornerShape

    init {
        // Outer cards use corner size 20 and nested inner surfaces use 14.
        Shape = RoundedCornerShape(20.dp)
        InnerShape = RoundedCornerShape(14.dp)
        CardSpacing = 14.dp
        // One local value feeds both the screen horizontal padding and the card content padding,
        // so both stay at 16 together.
        val horizontalPadding = 16.dp
        ScreenHorizontalPadding = horizontalPadding
        ScreenVerticalPadding = 12.dp
        CardContentPadding = horizontalPadding
        ShadowElevation = 1.dp
    }
}
