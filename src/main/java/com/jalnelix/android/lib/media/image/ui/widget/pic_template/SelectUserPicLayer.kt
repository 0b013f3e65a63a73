/*
 * Draws the selection frame over one chosen UserPicLayer. attachUserPicLayer rebuilds the children
 * each time: a bordered container, sized to the layer plus a border on each side, and a switch
 * button at its top right. The whole view is moved to the layer's position in the template and
 * takes its rotation. The chosen layer is kept until clearUserPicLayer, and isCurrentLayer
 * compares against it.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.ImageView
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.image.ui.widget.GPUImageViewWrapper3
import com.jalnelix.android.lib.media.imagebox.R

class SelectUserPicLayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        const val TAG = "SelectUserPicLayer"
    }

    /**
     * Any earlier frame is removed first, so only one layer is framed at a time.
     */
    fun attachUserPicLayer(layer: UserPicLayer) {
        removeAllViews()
        userPicLayer = layer
        val btnSize = resources.getDimensionPixelSize(R.dimen.user_pic_layer_switch_size)
        container = FrameLayout(context).apply {
            background = resources.getDrawable(R.drawable.template_user_pic_selected_bg)
        }
        val borderSize = resources.getDimensionPixelSize(R.dimen.user_pic_layer_selected_width)
        // Example: a 300x200 layer with a 4px border gives a 308x208 container; only the width is
        // capped, to the screen width.
        var containerWidth = (layer.layoutParams.width + borderSize * 2)
        val containerHeight = (layer.layoutParams.height + borderSize * 2)
        if (containerWidth > ScreenUtils.getScreenWidth(context)) {
            containerWidth = ScreenUtils.getScreenWidth(context)
        }
        val params = LayoutParams(containerWidth, containerHeight)
        val rect = getRectInPicTemplate(layer)
        // Shifting by the border lines the frame's inner edge up with the layer; negative results
        // are clamped to 0 so the frame never starts left of or above this view's origin.
        val tx = (rect.left - borderSize).toFloat()
        val ty = (rect.top - borderSize).toFloat()
        translationX = if (tx > 0) tx else 0f
        translationY = if (ty > 0) ty else 0f
        addView(container, params)
        switchPicBtn = ImageView(context)
        val btnParams = LayoutParams(btnSize, btnSize)
        // With a 308px container, a 4px border and a 48px button, the margin is 308 - 2 - 48 =
        // 258, so the button's right edge sits half a border inside the frame.
        btnParams.leftMargin = params.width - borderSize / 2 - btnSize
        addView(switchPicBtn, btnParams)
        switchPicBtn?.run {
            scaleType = ImageView.ScaleType.FIT_XY
            setBackgroundResource(R.drawable.user_pic_switch_btn)
            setOnClickListener {
                // The receiver chain only evaluates its arguments when userPicLayer is non-null,
                // which keeps the !! from failing; a click after clearUserPicLayer does nothing.
                userPicLayer?.userPicLayerHolder?.selector?.bind(userPicLayer!!, layer.userPicSetter)
            }
        }
        // The layer's rotation is copied only when its direct parent is a PicTemplate, and it
        // rotates this whole view, button included.
        if (layer.parent is PicTemplate) {
            rotation = layer.rotation
        }
    }

    /**
     * Returns the layer's position summed across nested PicTemplates. Left and top start from the
     * layer's translation and gain each template's offset. Right and bottom start from the layer's
     * width and height, and only left and top are read by attachUserPicLayer.
     */
    private fun getRectInPicTemplate(layer: UserPicLayer): Rect {
        var temp: ViewParent? = layer.parent
        // Both this cast and the one in the loop require FrameLayout params, otherwise a
        // ClassCastException is thrown.
        val params = layer.layoutParams as LayoutParams
        val rect = Rect(layer.translationX.toInt(), layer.translationY.toInt(), params.width, params.height)
        val rect2 = Rect()
        layer.getHitRect(rect2)
        Log.i(TAG, " userPicLayer: $rect origin : $rect2")
        // offset the rect by every enclosing template up to the image wrapper
        while (temp !is GPUImageViewWrapper3 && temp is PicTemplate) {
            val t = temp as PicTemplate
            val p = t.layoutParams as LayoutParams
            val r = Rect(p.leftMargin, p.topMargin, p.leftMargin + p.width, p.topMargin + p.height)
            val rr = Rect()
            // The outermost template, whose parent is the wrapper, uses its hit rect, which
            // includes its own translation and transforms, instead of its margins.
            if (t.parent is GPUImageViewWrapper3) {
                t.getHitRect(r)
            }
            Log.i(TAG, "getViewInPicTemplateRect rs:$r view rect: $rr ")
            rect.set(rect.left + r.left, rect.top + r.top, rect.right + r.left, rect.bottom + r.top)
            temp = temp.parent
        }
        Log.i(TAG, " getViewInPicTemplateRect: $rect ")
        return rect
    }

    /**
     * Identity check against the layer set by attachUserPicLayer; false after clearUserPicLayer.
     */
    fun isCurrentLayer(layer: UserPicLayer): Boolean {
        return layer == userPicLayer
    }

    private var userPicLayer: UserPicLayer? = null
    private var container: FrameLayout? = null
    var switchPicBtn: ImageView? = null

    fun clearUserPicLayer() {
        removeAllViews()
        userPicLayer = null
    }

    init {
        // Turning off clipping lets the frame and button draw outside this view's bounds.
        clipChildren = false
        clipToPadding = false
    }
}
