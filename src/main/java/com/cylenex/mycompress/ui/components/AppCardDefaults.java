/*
 * Collects the shared corner shapes and spacing values for cards and screens, so that components
 * draw from one set of dimensions.
 */
package com.cylenex.mycompress.ui.components;

import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;

public abstract class AppCardDefaults {
    public static final float CardContentPadding;
    public static final float CardSpacing;
    public static final RoundedCornerShape InnerShape;
    public static final float ScreenHorizontalPadding;
    public static final float ScreenVerticalPadding;
    public static final float ShadowElevation;

    public static final RoundedCornerShape Shape;

    static {
        // Outer cards use corner size 20 and nested inner surfaces use 14.
        Shape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(20);
        InnerShape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(14);
        CardSpacing = 14;
        // One local value feeds both the screen horizontal padding and the card content padding,
        // so both stay at 16 together.
        float horizontalPadding = 16;
        ScreenHorizontalPadding = horizontalPadding;
        ScreenVerticalPadding = 12;
        CardContentPadding = horizontalPadding;
        ShadowElevation = 1;
    }
}
