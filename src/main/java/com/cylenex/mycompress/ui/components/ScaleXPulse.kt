/*
 * Suspends the caller while scaleX grows to 1.08, which is 8 percent wider at scale 1.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * The call returns when the 180 ms tween ends or is cancelled.
 */
internal suspend fun scaleXPulse(scaleX: Animatable<Float, AnimationVector1D>) { scaleX.animateTo(1.08f, tween(180, easing = EmphasizedDecelerate)) }
