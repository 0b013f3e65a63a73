/*
 * Interpolates with 1 - e^(-t/0.3) * cos(4t), which starts at 0 and swings past 1: t = 0.5 gives
 * about 1.08 and t = 1 about 1.02.
 */
package melrelor.interpolator

import android.view.animation.Interpolator

class DampedCosineInterpolator : Interpolator {
    private val damping: Double = 0.3
    private val frequency: Double = 4.0

    override fun getInterpolation(normalisedTime: Float): Float {
        val formula1 =
            Math.pow(Math.E, (normalisedTime / -damping))
        val formula2 =
            Math.cos(frequency * normalisedTime)

        return (-1 * formula1 * formula2 + 1).toFloat()
    }
}
