/*
 * Shows a transparent, non-cancelable loading dialog whose icon spins while it is on screen. The
 * init block sets the layout, then styles the window, then looks up the views and builds the
 * animation. show starts the spin after the dialog is displayed, and dismiss clears the spin
 * before the dialog goes away.
 */
package com.jalnelix.android.lib.media.create.mapcheck

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.jalnelix.android.lib.media.create.R

/**
 * 地图打卡 Loading 对话框
 * 单一职责：只负责显示转圈动画和文本
 */
class MapCheckLoadingDialog(
    context: Context
) : Dialog(context, R.style.MapCheckLoadingDialogStyle) {
    
    private var loadingIcon: ImageView? = null
    private var loadingText: TextView? = null
    private var spinAnimation: RotateAnimation? = null
    
    /**
     * setContentView in initLayout must run before bindViews, or findViewById would return null
     * and the icon would never spin.
     */
    init {
        initLayout()
        setupWindowStyle()
        bindViews()
        createSpinAnimation()
    }
    
    private fun initLayout() {
        setContentView(R.layout.wd_creative_dialog_map_check_loading)
        // Neither the back key nor an outside touch closes the dialog, so code must call dismiss
        // itself.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
    
    private fun setupWindowStyle() {
        window?.apply {
            // 设置背景透明
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // 不设置遮罩层
            val layoutParams = attributes
            // A dim amount of zero leaves the content behind the dialog at full brightness.
            layoutParams.dimAmount = 0f // 背景不变暗
            attributes = layoutParams
        }
    }
    
    private fun bindViews() {
        loadingIcon = findViewById(R.id.loading_icon)
        loadingText = findViewById(R.id.loading_text)
    }
    
    private fun createSpinAnimation() {
        // A 0.5 pivot relative to itself turns the icon around its own centre, and linear
        // interpolation keeps the speed constant across endless 1000 ms turns.
        spinAnimation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            duration = 1000 // 1秒旋转一圈
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
    }
    
    override fun show() {
        super.show()
        startSpinning()
    }
    
    override fun dismiss() {
        // Stopping first ends the infinite rotation that show started.
        stopSpinning()
        super.dismiss()
    }
    
    private fun startSpinning() {
        loadingIcon?.let { icon ->
            spinAnimation?.let { animation ->
                icon.startAnimation(animation)
            }
        }
    }
    
    private fun stopSpinning() {
        loadingIcon?.clearAnimation()
    }
    
    /**
     * 设置 loading 文本
     */
    fun setLoadingText(text: String) {
        // Does nothing if the layout has no loading_text view, since the field then stays null.
        loadingText?.text = text
    }
}
