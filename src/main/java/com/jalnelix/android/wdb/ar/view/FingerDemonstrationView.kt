/*
 * A gesture demonstration overlay that plays a Lottie animation once from the assets at
 * construction and fades itself in or out over 300 ms. hide keeps its fade-out animator so that a
 * later show can cancel it before making the view visible again.
 */
package com.jalnelix.android.wdb.ar.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import com.jalnelix.android.wdb.ar.R

class FingerDemonstrationView @JvmOverloads constructor(context: Context,
                              attrs: AttributeSet? = null,
                              defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.ar_layout_finger_demonstration_view, this)
        findViewById<LottieAnimationView>(R.id.img_view)?.apply {
            setImageAssetsFolder("images/")
            setAnimation("finger_demonstration.json")
            playAnimation()
        }
    }

    private var hideAnimator: Animator? = null

    fun show() {
        // Cancelling also fires onAnimationEnd, which sets GONE; setting VISIBLE on the next line
        // makes the show win over the unfinished fade-out.
        hideAnimator?.cancel()
        hideAnimator = null
        visibility = View.VISIBLE
        ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(300).start()
    }

    fun hide() {
        // Skips the fade-out when the view is already gone, so a hide call on a hidden view starts
        // no animator.
        if (visibility == View.GONE) {
            return
        }
        val animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).setDuration(300)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
            }

        })

        hideAnimator = animator
        animator.start()
    }
}
