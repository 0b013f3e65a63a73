/*
 * Builds and shows a modal alert with an optional title, an optional body, up to two buttons or a
 * vertical list of items, all reported through one click callback. The Builder collects settings.
 * Its build passes the Builder to the secondary constructor, which copies every field and then
 * calls initView once, so the layout reflects the values present at construction. Button, item and
 * cancel events call OnDialogItemClickListener.onClick with an index; a click with no listener, or
 * a listener that returns true, leads to dismiss. show plays an animator forward, while dismiss
 * first plays it in reverse, and the end of the reverse run calls dismiss again to close the
 * window.
 */
package com.jalnelix.android.lib.components.dialog

import android.animation.Animator
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.jalnelix.android.lib.components.R
import melrelor.animation.AnimationCallback
import melrelor.animation.AnimatorSetPlayer
import melrelor.animation.RenderLoop

/**
 * The primary constructor is private, so instances come from Builder.build, which always goes
 * through theme 0.
 */
class WDBCommonDialog private constructor(context: Context, themeResId: Int = 0) : AlertDialog(context, themeResId) {
    /**
     * Created lazily on the first show and reused after that; while it is null, dismiss closes the
     * window at once without animating.
     */
    var viewAnimator: AnimatorSetPlayer? = null // 动画器
    private var leftButtonTextColor = 0xff666666.toInt() // 左按钮文字颜色
    private var rightButtonTextColor = 0xff666666.toInt() // 右按钮文字颜色

    var titleString: CharSequence? = null // 弹框标题
    var content: CharSequence? = null // 弹框内容正文
    var leftButtonText: CharSequence? = null // 左按钮文字
    var rightButtonText: CharSequence? = null // 右按钮文字
    private var isRightButtonBold = false // 右按钮文字粗体显示

    var onClickListener: OnDialogItemClickListener? = null // 事件监听
    var itemList: List<DialogItem>? = null // item列表
    /**
     * Defaults to false here, but the Builder constructor always overwrites it with the Builder's
     * value, whose own default is true.
     */
    var outCancelable = false // 是否能点击弹框外来取消

    constructor(builder: Builder) : this(builder.context) {
        titleString = builder.title
        content = builder.content
        leftButtonText = builder.leftButtonText
        leftButtonTextColor = builder.leftButtonTextColor
        rightButtonText = builder.rightButtonText
        rightButtonTextColor = builder.rightButtonTextColor
        isRightButtonBold = builder.isRightButtonBold
        onClickListener = builder.onClickListener
        itemList = builder.itemList
        outCancelable = builder.outCancelable
        initView()
    }

    /**
     * Runs once, from the Builder constructor. Each text part is set to GONE when its text is null
     * or empty, so an empty string hides a button just as null does.
     */
    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.wdb_components_common_dialog, null)
        setView(view)
        val title: TextView = view.findViewById(R.id.title)
        val body: TextView = view.findViewById(R.id.body)
        val leftBtn: TextView = view.findViewById(R.id.left_button)
        val rightBtn: TextView = view.findViewById(R.id.common_button)
        if (!TextUtils.isEmpty(titleString)) {
            title.text = titleString
        } else {
            title.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(content)) {
            body.text = content
        } else {
            body.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(leftButtonText)) {
            leftBtn.text = leftButtonText
            leftBtn.setTextColor(leftButtonTextColor)
        } else {
            leftBtn.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(rightButtonText)) {
            rightBtn.text = rightButtonText
            rightBtn.setTextColor(rightButtonTextColor)
            if (isRightButtonBold) {
                rightBtn.typeface = Typeface.DEFAULT_BOLD
            }
        } else {
            rightBtn.visibility = View.GONE
        }
        // With no body following, the title's bottom margin is zeroed so no space is left below
        // it.
        if (body.visibility == View.GONE) {
            val lp = title.layoutParams as LinearLayout.LayoutParams
            lp.bottomMargin = 0
            title.layoutParams = lp
        }

        // The left button reports -1 and the right button -2. A listener returning false keeps the
        // dialog open, while no listener at all dismisses on any click.
        leftBtn.setOnClickListener { if (onClickListener != null) {
            if (onClickListener!!.onClick(-1)) {
                dismiss()
            }
        } else {
            dismiss()
        }}
        rightBtn.setOnClickListener { if (onClickListener != null) {
            if (onClickListener!!.onClick(-2)) {
                dismiss()
            }
        } else {
            dismiss()
        }}
        // 左右按钮任一不存在时隐藏中间短线
        if (rightBtn.visibility == View.GONE || leftBtn.visibility == View.GONE) {
            val middieLine: View = view.findViewById(R.id.middie_line)
            middieLine.visibility = View.GONE
        }

        // item列表
        if (itemList != null && itemList!!.size > 0) {
            val linearLayout: LinearLayout = view.findViewById(R.id.bottom_button_layout)
            linearLayout.removeAllViews()
            linearLayout.orientation = LinearLayout.VERTICAL
            linearLayout.gravity = Gravity.CENTER
            val linearLayoutParams = linearLayout.layoutParams as LinearLayout.LayoutParams
            linearLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            linearLayout.layoutParams = linearLayoutParams
            for (i in itemList!!.indices) {
                val dialogItem = itemList!![i]
                val itemTV = TextView(context)
                itemTV.text = dialogItem.title
                itemTV.setTextColor(dialogItem.color)
                if (dialogItem.isBold) {
                    itemTV.typeface = Typeface.DEFAULT_BOLD
                }
                // The padding comes from a dimension resource already converted to pixels, while
                // the text size is a fixed 17sp.
                val verticalBounds = context.resources.getDimension(R.dimen.wdb_components_dp_15).toInt()
                itemTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                itemTV.setPadding(0, verticalBounds, 0, verticalBounds)
                itemTV.gravity = Gravity.CENTER
                itemTV.setOnClickListener { if (onClickListener != null) {
                    if (onClickListener!!.onClick(dialogItem.index)) {
                        dismiss()
                    }
                } else {
                    dismiss()
                }}
                itemTV.background = ContextCompat.getDrawable(context, R.drawable.wdb_components_selector_click_bg)
                linearLayout.addView(itemTV)
                // A one-pixel divider goes only between neighbouring items, so three items get two
                // dividers and a single item gets none.
                if (i != itemList!!.size - 1) { // 增加分割线
                    val divideLine = View(context)
                    divideLine.setBackgroundColor(0xffececec.toInt())
                    linearLayout.addView(divideLine, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
                }
            }
        }
        // The value is passed straight to setCancelable; when it is false, back presses do not
        // cancel the dialog.
        setCancelable(outCancelable)
        // Window styling is wrapped so that any exception here is printed and construction
        // continues.
        try {
            val window = window
            if (window != null) {
                // 背景设置为白色圆角矩形
                window.decorView.setBackgroundResource(R.drawable.wdb_components_shape_white_15)
                // 宽度设为屏幕宽度的76%
                val layoutParams = window.attributes
                val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val outMetrics = DisplayMetrics()
                manager.defaultDisplay.getMetrics(outMetrics)
                // Example: a 1080-pixel-wide display gives 1080 × 0.76 = 820.8, which is truncated
                // to 820 pixels.
                layoutParams.width = (outMetrics.widthPixels * 0.76f).toInt()
                window.attributes = layoutParams
                window.decorView.setPadding(0, 0, 0, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A cancel reports -1 just like the left button, and the listener's return value is
        // ignored here.
        setOnCancelListener(DialogInterface.OnCancelListener { if (onClickListener != null) {
            onClickListener!!.onClick(-1)
        } })
    }

    /**
     * super.show runs first so that the window and decor view exist before the animator is bound
     * to the decor view.
     */
    override fun show() {
        super.show()
        val window = window!!
        if (window.decorView != null) {
            val content = window.decorView
            if (viewAnimator == null) {
                val builder = AnimatorSetPlayer.AnimatorSetBuilder(content)
                builder.addDefaultAnimators()
                builder.withUpdateListener(object : AnimationCallback {
                    override fun onEvent(event: String?, extra: String?, value: Any?) {
                        // The maskAlpha event's value is cast to Float and applied as the window's
                        // dim amount, so the backdrop's darkness follows the animation.
                        if (event == "maskAlpha") {
                            this@WDBCommonDialog.window!!.setDimAmount(value as Float)
                        }
                    }
                })
                // When the reverse run ends, dismiss is called again to close the window.
                builder.withListener(object : RenderLoop() {
                    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                        super.onAnimationEnd(animation, isReverse)
                        if (isReverse) {
                            this@WDBCommonDialog.dismiss()
                        }
                    }
                })
                // 创建动画器
                viewAnimator = builder.build()
            }
            // Plays forward on every show, including later shows that reuse the same animator.
            viewAnimator!!.playForward()
        }
    }

    /**
     * A first call starts the reverse animation instead of closing. A call made while
     * isReverseRunning is true, or with no animator, goes to super.dismiss and closes the window.
     */
    override fun dismiss() {
        val window = window!!
        if (window.decorView != null && viewAnimator != null && !viewAnimator!!.isReverseRunning) {
            viewAnimator!!.playReverse()
        } else {
            super.dismiss()
        }
    }

    /**
     * Each fluent setter returns the same Builder. Values are copied only when build constructs
     * the dialog, so setter calls made after build do not change an already built dialog.
     */
    class Builder(internal val context: Context) {
        internal var title: CharSequence? = null // 弹框标题
        internal var content: CharSequence? = null // 弹框内容正文
        internal var leftButtonText: CharSequence? = null // 左按钮文字
        internal var rightButtonText: CharSequence? = null // 右按钮文字
        internal var leftButtonTextColor = 0xff666666.toInt()
        internal var rightButtonTextColor = 0xff666666.toInt()
        internal var isRightButtonBold = false
        internal var onClickListener: OnDialogItemClickListener? = null
        internal var itemList: List<DialogItem>? = null // item列表
        /**
         * Defaults to true, so built dialogs are cancelable unless outCancelable(false) is called.
         */
        internal var outCancelable = true

        fun title(value: CharSequence?): Builder {
            title = value
            return this
        }

        fun content(value: CharSequence?): Builder {
            content = value
            return this
        }

        fun leftButtonText(value: CharSequence?): Builder {
            leftButtonText = value
            return this
        }

        fun leftButtonTextColor(value: Int): Builder {
            leftButtonTextColor = value
            return this
        }

        fun rightButtonTextColor(value: Int): Builder {
            rightButtonTextColor = value
            return this
        }

        fun isRightButtonBold(value: Boolean): Builder {
            isRightButtonBold = value
            return this
        }

        /**
         * 使用默认的蓝色作为右按钮颜色
         *
         * @return builder
         */
        fun rightButtonTextColorBlue(): Builder {
            // This writes the same field as rightButtonTextColor, so whichever of the color
            // setters runs last wins.
            rightButtonTextColor = -0xd48325
            return this
        }

        /**
         * 使用默认的红色作为右按钮颜色
         *
         * @return builder
         */
        fun rightButtonTextColorRed(): Builder {
            rightButtonTextColor = -0xe0b0
            return this
        }

        fun rightButtonText(value: CharSequence?): Builder {
            rightButtonText = value
            return this
        }

        fun outCancelable(value: Boolean): Builder {
            outCancelable = value
            return this
        }

        fun onClickListener(value: OnDialogItemClickListener?): Builder {
            onClickListener = value
            return this
        }

        fun itemList(value: List<DialogItem>?): Builder {
            itemList = value
            return this
        }

        fun build(): WDBCommonDialog {
            return WDBCommonDialog(this)
        }
    }

    /**
     * Describes one row of the item list. color starts at the same value as the button text
     * colors, and index is the value the listener receives when the row is tapped.
     */
    class DialogItem {
        var color = 0xff666666.toInt()
        var title: String
        var index: Int
        var isBold = false

        constructor(title: String, index: Int) {
            this.title = title
            this.index = index
        }

        constructor(title: String, color: Int, index: Int) {
            this.title = title
            this.color = color
            this.index = index
        }

        constructor(title: String, color: Int, index: Int, isBold: Boolean) {
            this.title = title
            this.color = color
            this.index = index
            this.isBold = isBold
        }

    }

    /**
     * Returning true lets a button or item click dismiss the dialog, while false keeps it showing;
     * on cancel the result is not used.
     */
    interface OnDialogItemClickListener {
        fun onClick(index: Int): Boolean
    }
}
