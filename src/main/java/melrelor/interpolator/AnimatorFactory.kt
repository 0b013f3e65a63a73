/*
 * Default methods that build float ObjectAnimators for View properties by name, so any implementer
 * gets them without writing its own code. createAnimator does the work; the alpha and translation
 * helpers only fix the property name and pass the other arguments through, and the scale helper
 * calls it twice.
 */
package melrelor.interpolator

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.view.View

interface AnimatorFactory {
    fun createAnimator(
        target: View?,
        property: String,
        values: FloatArray,
        duration: Long,
        interpolator: TimeInterpolator? = null
    ): ObjectAnimator {
        // The values are spread as keyframes; with a single value ObjectAnimator takes the start
        // from the property's current value and treats that value as the end.
        return ObjectAnimator.ofFloat(target, property, *values).apply {
            this.duration = duration
            // A null interpolator leaves the animator's default interpolator in place instead of
            // clearing it.
            if (interpolator != null) {
                this.interpolator = interpolator
            }
        }
    }

    fun createScaleAnimator(
        target: View,
        values: FloatArray,
        duration: Long,
        interpolator: TimeInterpolator? = null
    ): List<ObjectAnimator> {
        return mutableListOf<ObjectAnimator>().apply {
            // scaleX comes first in the list, then scaleY, both with the same values, duration and
            // interpolator.
            add(createAnimator(target, "scaleX", values, duration, interpolator))
            add(createAnimator(target, "scaleY", values, duration, interpolator))
        }
    }

    fun createAlphaAnimator(
        target: View,
        values: FloatArray,
        duration: Long,
        interpolator: TimeInterpolator? = null
    ): ObjectAnimator {
        return createAnimator(target, "alpha", values, duration, interpolator)
    }

    fun createTranslationXAnimator(
        target: View,
        values: FloatArray,
        duration: Long,
        interpolator: TimeInterpolator? = null
    ): ObjectAnimator {
        return createAnimator(target, "translationX", values, duration, interpolator)
    }

    fun createTranslationYAnimator(
        target: View,
        values: FloatArray,
        duration: Long,
        interpolator: TimeInterpolator? = null
    ): ObjectAnimator {
        return createAnimator(target, "translationY", values, duration, interpolator)
    }
}
