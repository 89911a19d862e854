/*
 * Suspends the caller while cardAlpha animates up to full opacity 1 with EmphasizedDecelerate
 * easing.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * This tween runs 160 ms, shorter than the other 180 ms tweens.
 */
internal suspend fun cardAlphaFadeIn(cardAlpha: Animatable<Float, AnimationVector1D>) { cardAlpha.animateTo(1f, tween(160, easing = EmphasizedDecelerate)) }
