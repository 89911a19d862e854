/*
 * Suspends the caller while scaleY grows to 1.05, a smaller stretch than scaleX's 1.08.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * The 180 ms tween starts from whatever value scaleY currently holds.
 */
internal suspend fun scaleYPulse(scaleY: Animatable<Float, AnimationVector1D>) { scaleY.animateTo(1.05f, tween(180, easing = EmphasizedDecelerate)) }
