/*
 * Bundles several unrelated small behaviours behind one class, and the integer fixed at
 * construction decides which branch each method runs. The branches cover rectangle inclusion
 * tests and the two sRGB transfer curves. That integer is the only state, and it never
 * changes after construction. A method whose branches don't name the instance's code falls to its
 * else case.
 */
package androidx.compose.animation.core

import androidx.compose.ui.geometry.Rect

/**
 * Implements Easing; the other methods are plain members.
 */
class EasingKtExternalSyntheticLambda0 : Easing {
    /** Picks which of the bundled implementations this instance runs. */
    @JvmField
    val switching_field: Int

    /**
     * Any integer is accepted; a code with no matching branch takes each method's else case.
     */
    constructor(i: Int) {
        this.switching_field = i
    }

    /**
     * Code 8 accepts any overlap; every other code needs only the centre of rect inside rect2, so
     * a rect half outside rect2 still counts.
     */
    fun isIncluded(rect: Rect, rect2: Rect): Boolean {
        return when (this.switching_field) {
            8 -> rect.overlaps(rect2)
            else -> rect2.contains(rect.center)
        }
    }

    /**
     * Codes 5 and 6 give the two directions of the sRGB curve, and any other code returns d
     * unchanged.
     */
    fun invoke(d: Double): Double {
        return when (this.switching_field) {
            5 -> {
                // sRGB encoding: linear to gamma
                val abs = Math.abs(d)
                // Magnitudes below the threshold take the linear piece and larger ones take the
                // power piece.
                val result = if (abs < 0.0031308049535603718) abs / 0.07739938080495357 else (Math.pow(abs, 0.4166666666666667) - 0.05213270142180095) / 0.9478672985781991
                // copySign mirrors the curve for negative input, so invoke(-x) equals -invoke(x).
                Math.copySign(result, d)
            }
            6 -> {
                // sRGB decoding: gamma to linear
                val abs = Math.abs(d)
                val result = if (abs >= 0.04045) Math.pow(0.9478672985781991 * abs + 0.05213270142180095, 2.4) else abs * 0.07739938080495357
                Math.copySign(result, d)
            }
            else -> d
        }
    }

    /**
     * Returns progress unchanged, so as an easing it is linear.
     */
    override fun transform(f: Float): Float {
        return f
    }
}
