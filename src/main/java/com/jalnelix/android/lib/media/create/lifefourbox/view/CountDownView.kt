/*
 * Runs a five-step countdown overlay. start shows image 5 and plays one round: the image scales
 * from 1.0 to 0.6 over 700 ms, then fades out over 300 ms. When a round ends, the listener calls
 * tick, which swaps to the next lower image and replays the same AnimatorSet. After image 1's
 * round, the view hides and countDownCallback fires. stop cancels the current round and resets the
 * counter to 5.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalnelix.android.lib.media.create.R
import melrelor.listener.SimpleListener

/**
 * 5秒倒计时，图片缩小+渐隐，图片切换，5 4 3 2 1，倒计时结束后，给出回调
 */
class CountDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
        ConstraintLayout(context, attrs, 0) {

    private var countDownImageView: ImageView

    /*
     * 倒计时结束的时候触发回调
     */
    var countDownCallback: SimpleListener? = null
    /**
     * This is the digit currently shown, and drawableList is indexed by countDownNum - 1, so 5
     * maps to the last entry.
     */
    var countDownNum: Int = 5
    var animatorSet = AnimatorSet()

    init {
        inflate(context, R.layout.wd_creative_layout_countdown, this)
        countDownImageView = findViewById(R.id.iv_countdown)
        countDownNum = 5
        // Sizing is posted so it runs after the view is attached and has layout params. For
        // example, a 1080 px wide screen gives a 648 by 648 view.
        countDownImageView.post {
            val deviceWidth = resources.displayMetrics.widthPixels
            val ideaWidth = (deviceWidth * 0.60f).toInt()

            layoutParams = layoutParams.apply {
                width = ideaWidth
                height = ideaWidth
            }
        }

    }

    /*
     * 倒计时动画
     */
    private fun prepareAnimation() {
        countDownImageView?.animation?.cancel()

        // Listeners are cleared before re-adding because the set is reused, and a duplicate
        // adapter would call tick twice per round.
        animatorSet.removeAllListeners()

        val scaleAnim1 = ObjectAnimator.ofFloat(countDownImageView, "scaleX", 1.0f, 0.60f)
        val scaleAnim2 = ObjectAnimator.ofFloat(countDownImageView, "scaleY", 1.0f, 0.60f)
        val alphaAnim = ObjectAnimator.ofFloat(countDownImageView, "alpha", 1.0f, 0.0f)

        scaleAnim1.duration = 700
        scaleAnim2.duration = 700
        alphaAnim.duration = 300

        // The X and Y scaling run together, and the alpha fade starts only after them, so each
        // digit lasts about 1000 ms.
        val builder = animatorSet.play(scaleAnim1)
        builder.with(scaleAnim2)
        builder.before(alphaAnim)
        animatorSet.interpolator = AccelerateDecelerateInterpolator()

        animatorSet.addListener(animatorListenerAdapter)
    }

    /*
     * 4 3 2 1 倒计时
     */
    private fun tick() {
        // For example, a count of 2 becomes 1 and shows drawableList[0]; a count already at 1
        // means the final round has ended.
        if (countDownNum > 1) {
            countDownNum -= 1
            val drawable = ContextCompat.getDrawable(context, drawableList[countDownNum - 1])
            countDownImageView.setImageDrawable(drawable)
            prepareAnimation()
            animatorSet.start()
            return
        }

        animatorSet.removeAllListeners()
        visibility = View.GONE

        countDownCallback?.onComplete()
    }

    /*
     * 启动倒计时
     */
    fun start() {
        countDownNum = 5
        visibility = View.VISIBLE
        val drawable = ContextCompat.getDrawable(context, drawableList[countDownNum - 1])
        countDownImageView.setImageDrawable(drawable)
        prepareAnimation()
        animatorSet.start()
    }

    /*
     * 停止倒计时
     */
    fun stop(): Boolean {
        // isRunning is read before cancel, and listeners are removed first because cancelling ends
        // the set, which would otherwise reach tick.
        val isRunning = animatorSet.isRunning
        animatorSet.removeAllListeners()
        visibility = View.GONE
        animatorSet?.cancel()
        countDownImageView?.animation?.cancel()
        countDownNum = 5
        return isRunning
    }


    fun isRunning() = animatorSet.isRunning


    /**
     * Each finished round calls tick, which either starts the next round or ends the countdown.
     */
    var animatorListenerAdapter: AnimatorListenerAdapter = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)
            tick()
        }
    }

    companion object {
        private val drawableList = arrayListOf(
                R.drawable.wdb_creative_timer_1,
                R.drawable.wdb_creative_timer_2,
                R.drawable.wdb_creative_timer_3,
                R.drawable.wdb_creative_timer_4,
                R.drawable.wdb_creative_timer_5
        )
    }

}
