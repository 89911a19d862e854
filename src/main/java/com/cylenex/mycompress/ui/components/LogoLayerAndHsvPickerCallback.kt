/*
 * Acts as a single callback whose variant picks its job. Variant 0 applies five Animatables to the
 * logo's graphics layer. Variant 1 handles hue, variant 3 saturation and any other variant
 * brightness for an HSV colour picker. Each of these stores its float state, converts the full HSV
 * triple to ARGB, writes the hex text state and passes the ARGB on. Variant 2 runs the other way:
 * it cleans up typed hex and, once six digits are present, pushes the parsed colour back into the
 * HSV states and the callback. Each branch reads the five slots in its own order, so a slot of the
 * wrong type fails with ClassCastException when invoke runs.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope
import com.cylenex.mycompress.ui.theme.CustomThemeGenerator
import com.cylenex.mycompress.ui.theme.formatHexRgb
import com.cylenex.mycompress.ui.theme.parseHexRgbOrNull
import java.util.Locale

class LogoLayerAndHsvPickerCallback(
    first: Any?,
    second: Any?,
    third: Any?,
    fourth: Any?,
    fifth: Any?,
    variant: Int
) : Function1<Any?, Unit> {
    val first: Any?;
    val second: Any?;
    val third: Any?;
    val fourth: Any?;
    val fifth: Any?;
    val variant: Int;

    init {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.variant = variant;
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (this.variant) {
            0 -> {
                // Logo layer: fade, squash scale, lift and tilt
                val scope = value as GraphicsLayerScope
                scope.alpha = (this.first as Animatable<Float, AnimationVector1D>).value
                scope.scaleX = (this.second as Animatable<Float, AnimationVector1D>).value
                scope.scaleY = (this.third as Animatable<Float, AnimationVector1D>).value
                val offset = (this.fourth as Animatable<Float, AnimationVector1D>).value
                // Density converts the dp offset to pixels before it becomes translationY.
                scope.translationY = scope.density * offset
                scope.rotationZ = (this.fifth as Animatable<Float, AnimationVector1D>).value
            }

            1 -> {
                // Hue changed; lift too-dull saturation and value so the hue is visible
                val hueValue = value as Float
                val hue = this.second as MutableFloatState
                hue.floatValue = hueValue
                val saturation = this.third as MutableFloatState
                // Dragging the hue from a grey or near-black starting point would show no colour.
                // Saturation 0 therefore jumps to 0.72, while values of 0.25 or more are kept.
                if (saturation.floatValue < 0.25f) {
                    saturation.floatValue = 0.72f
                }
                val brightness = this.fourth as MutableFloatState
                if (brightness.floatValue < 0.25f) {
                    brightness.floatValue = 0.62f
                }
                val argb = CustomThemeGenerator.hsvToArgb(
                    hue.floatValue,
                    saturation.floatValue,
                    brightness.floatValue
                )
                (this.fifth as MutableState<String>).value = argb.formatHexRgb()
                (this.first as Function1<Int, Unit>).invoke(argb)
            }

            2 -> {
                // Hex text typed; keep '#' plus at most six hex digits
                val raw = value as String
                // For example, "ab-12cdef9" becomes "#AB12CD": the text is uppercased, the '-' is
                // dropped, a '#' is inserted and the rest is cut off.
                val builder = StringBuilder()
                val upper = raw.uppercase(Locale.ROOT)
                if (upper.startsWith("#")) {
                    builder.append('#')
                }
                val digits = upper.removePrefix("#")
                for (ch in digits) {
                    // Counting against 7 allows the '#' plus six digits; everything after is
                    // ignored.
                    if ((ch in '0'..'9' || ch in 'A'..'F') && builder.length < 7) {
                        // A '#' is added before the first valid digit even when the input lacked
                        // one. The result is therefore empty, a lone "#", or '#' followed by
                        // digits.
                        if (builder.isEmpty()) {
                            builder.append('#')
                        }
                        builder.append(ch)
                    }
                }
                val text = builder.toString()
                (this.first as MutableState<String>).value = text
                // Partial text only updates the text state. The HSV states and the callback change
                // only for a full six-digit code that parses to a non-null colour.
                if (text.removePrefix("#").length == 6) {
                    val argb = text.parseHexRgbOrNull()
                    if (argb != null) {
                        // In this branch the first slot is the text and the second is the
                        // callback, which is the reverse of the other picker branches.
                        val hsv = CustomThemeGenerator.argbToHsv(argb)
                        (this.third as MutableFloatState).floatValue = hsv.hue
                        (this.fourth as MutableFloatState).floatValue = hsv.saturation
                        (this.fifth as MutableFloatState).floatValue = hsv.value
                        (this.second as Function1<Int, Unit>).invoke(argb)
                    }
                }
            }

            3 -> {
                // Saturation changed
                val saturationValue = value as Float
                val saturation = this.second as MutableFloatState
                // Unlike the hue branch, saturation is stored exactly as given, so 0 produces a
                // pure grey.
                saturation.floatValue = saturationValue
                val argb = CustomThemeGenerator.hsvToArgb(
                    (this.third as MutableFloatState).floatValue,
                    saturation.floatValue,
                    (this.fourth as MutableFloatState).floatValue
                )
                (this.fifth as MutableState<String>).value = argb.formatHexRgb()
                (this.first as Function1<Int, Unit>).invoke(argb)
            }

            else -> {
                // Brightness (value) changed
                val brightnessValue = value as Float
                val brightness = this.second as MutableFloatState
                // Brightness is also stored without adjustment, so 0 gives black whatever the hue
                // and saturation.
                brightness.floatValue = brightnessValue
                val argb = CustomThemeGenerator.hsvToArgb(
                    (this.third as MutableFloatState).floatValue,
                    (this.fourth as MutableFloatState).floatValue,
                    brightness.floatValue
                )
                (this.fifth as MutableState<String>).value = argb.formatHexRgb()
                (this.first as Function1<Int, Unit>).invoke(argb)
            }
        }
    }
}
