/*
 * Holds a keyed list of animators built through the AnimatorFactory defaults. The companion
 * functions are the only code here that fills objectAnimators and key; inside each apply block the
 * new AnimatorGroup is the receiver, which is how the companion reaches createAnimator. A group
 * made with the bare constructor has neither field set, and reading either one throws.
 */
package melrelor.interpolator

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View

class AnimatorGroup : AnimatorFactory {
    lateinit var objectAnimators: ArrayList<Animator>
        private set
    lateinit var key: String
        private set

    fun addUpdateListener2(listener: ValueAnimator.AnimatorUpdateListener) {
        // Only the first animator gets the listener, which for a scale group is scaleX; an empty
        // list or a first entry that is not an ObjectAnimator adds nothing.
        if (objectAnimators.size <= 0) return
        when (val anim = objectAnimators[0]) {
            is ObjectAnimator -> anim.addUpdateListener(listener)
            else -> return
        }
    }

    companion object {
        fun createKeyedAnimatorGroup(
            target: View?,
            property: String,
            values: FloatArray,
            duration: Long,
            interpolator: TimeInterpolator? = null,
            key: String = property
        ): AnimatorGroup {
            return AnimatorGroup().apply {
                this.objectAnimators = ArrayList()
                this.objectAnimators.add(
                    createAnimator(target, property, values, duration, interpolator)
                )
                // key defaults to the property name, so two alpha groups share the key alpha
                // unless the caller passes its own, as the maskAlpha groups do.
                this.key = key
            }
        }

        fun createScaleGroup(
            target: View,
            values: FloatArray,
            duration: Long,
            interpolator: TimeInterpolator? = null
        ): AnimatorGroup {
            return AnimatorGroup().apply {
                this.objectAnimators = ArrayList()
                this.objectAnimators.addAll(createScaleAnimator(target, values, duration, interpolator))
                this.key = "Scale"
            }
        }
    }
}
