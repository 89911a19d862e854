/*
 * Suspends the caller while jawGap animates to 0.28 over 180 ms.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * The target is fixed, so jawGap ends at 0.28 from any starting value.
 */
internal suspend fun jawGapClose(jawGap: Animatable<Float, AnimationVector1D>) { jawGap.animateTo(0.28f, tween(180, easing = EmphasizedDecelerate)) }
