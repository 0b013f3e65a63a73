/*
 * A guidance panel: construction inflates its layout, starts a looping Lottie guide animation from
 * the assets and applies the initial IDENTIFYING state. setState stores the status and rewrites
 * the tip text through applyState, where IDENTIFYING reads the mutable identifyingTips and MISSING
 * uses fixed text. setTipsText and loadAnimation can replace the text or the animation directly,
 * and a later setState overwrites any custom text.
 */
package com.jalnelix.android.wdb.ar.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.jalnelix.android.wdb.ar.R

/**
 * ArGuidanceView
 */
class GuidanceView @JvmOverloads constructor(context: Context,
                   attrs: AttributeSet? = null,
                   defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * identifyingTips
     */
    var identifyingTips = "请移动手机识别一个平面"
    /**
     * state
     */
    var status: Status = Status.IDENTIFYING
    /**
     * tipsView
     */
    private var tipsView: TextView? = null
    /**
     * animationView
     */
    private var animationView: LottieAnimationView? = null

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.ar_layout_guidance_view, this)
        tipsView = findViewById(R.id.tv_content)
        // The guide loops without end, and loadAnimation keeps the same looping when it swaps
        // assets.
        animationView = findViewById<LottieAnimationView>(R.id.img_view)?.apply {
            setImageAssetsFolder("images/")
            setAnimation("guide.json")
            repeatCount = LottieDrawable.INFINITE
            playAnimation()
        }

        // Runs after the property initializers above, so the default identifyingTips is shown;
        // changing identifyingTips later takes effect only on the next setState call.
        setState(status)

    }

    private fun applyState(state: Status) {
        when (state) {
            Status.IDENTIFYING -> {
                setTipsText(identifyingTips)
            }
            Status.MISSING -> {
                setTipsText("请缓慢移动手机")
            }
        }
    }

    /**
     * setTips
     *
     * @param contentStr 值
     */
    fun setTipsText(contentStr: String) {
        // Does nothing if the layout has no tv_content view, because tipsView is then null.
        tipsView?.text = contentStr
    }

    /**
     * load lottie animation
     *
     * @param json   assets path
     * @param folder image asstes
     */
    fun loadAnimation(json: String, folder: String) {
        animationView?.apply {
            setImageAssetsFolder(folder)
            setAnimation(json)
            repeatCount = LottieDrawable.INFINITE
            playAnimation()
        }
    }

    /**
     * Sets the state and shows its tips
     */
    fun setState(status: Status) {
        this.status = status
        applyState(status)
    }

    /**
     * show
     */
    fun show() {
        visibility = View.VISIBLE
    }

    /**
     * hide
     */
    fun hide() {
        visibility = View.GONE
    }

    /**
     * Status
     */
    enum class Status {
        /**
         * 识别
         */
        IDENTIFYING,
        /**
         * 丢失
         */
        MISSING
    }
}
