/*
 * Suspends the caller while textAlpha fades to 0.88, which stops short of fully opaque.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * The tween lasts 180 ms and uses EmphasizedDecelerate easing.
 */
internal suspend fun textAlphaFadeIn(textAlpha: Animatable<Float, AnimationVector1D>) { textAlpha.animateTo(0.88f, tween(180, easing = EmphasizedDecelerate)) }
