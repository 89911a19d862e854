/*
 * Suspends the caller while creditAlpha fades to fully opaque 1 over 180 ms.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Another animateTo on creditAlpha cancels this call before it reaches 1.
 */
internal suspend fun creditAlphaFadeIn(creditAlpha: Animatable<Float, AnimationVector1D>) { creditAlpha.animateTo(1f, tween(180, easing = EmphasizedDecelerate)) }
