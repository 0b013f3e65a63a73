/*
 * Extension helpers for views and fragments: visibility toggles, scaling a color's alpha,
 * restyling a GradientDrawable background, fragment toasts, guarded lambda calls, click wiring,
 * one-shot layout callbacks and keyboard detection. For the keyboard, setupAutoScrollOnKeyboard
 * registers through setOnKeyboardVisibilityListener, which compares the window's visible frame
 * height across global layouts. When the keyboard is reported shown and the target has focus,
 * scrollTargetAboveKeyboard scrolls the NestedScrollView. The listener returned by either
 * registration must be passed to removeOnKeyboardVisibilityListener to unregister it from the root
 * view's observer.
 */
package com.jalnelix.android.lib.media.create.mapcheck

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.jalnelix.android.lib.media.ugckit.utils.ToastUtils2

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * 辅助方法：根据百分比生成带透明度的颜色
 * @param colorInt 原颜色（比如RED、Color.RED）
 * @param percent 透明度百分比
 * @return 带透明度的颜色值
 */
fun withAlphaPercent(colorInt: Int, percent: Int): Int {

    // 提取原颜色的RGB分量
    val red = Color.red(colorInt)
    val green = Color.green(colorInt)
    val blue = Color.blue(colorInt)
    // 按百分比缩放原颜色的alpha值
    val alpha = (Color.alpha(colorInt) * (percent / 100f)).toInt()
    // 生成带透明度的新颜色
    return Color.argb(alpha, red, green, blue)
}

/**
 * 适用于shape的<stroke>属性
 */
fun View.setStrokeColor(@ColorInt color: Int, strokeWidth: Int) {
    // The safe cast means a null background, or one that is not a GradientDrawable, is left
    // unchanged with no error.
    val drawable = this.background as? GradientDrawable
    drawable?.setStroke(strokeWidth, color)
}

/**
 * 适用于shape的<solid>属性
 */
fun View.setGradientBackgroundColor(@ColorInt color: Int) {
    val drawable = this.background as? GradientDrawable
    drawable?.setColor(color)
}

/**
 * 在Fragment中显示Toast的扩展函数
 * @param message Toast消息内容
 * @param duration Toast显示时长，默认为LENGTH_SHORT
 */
fun Fragment.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    // A detached fragment has a null context, so no toast is shown.
    context?.let { ctx ->
        ToastUtils2.showToast(ctx, message, duration)
    }
}

/**
 * Any Throwable from block is caught and only printed, so the caller cannot tell that it failed.
 */
fun <T> tryOrPrint(value: T, block: (T) -> Unit) {
    try {
        block(value)
    } catch (t: Throwable) {
        t.printStackTrace()
    }
}

/**
 * If onError throws, that exception propagates to the caller.
 */
fun <T> tryOrElse(value: T, block: (T) -> Unit, onError: (Throwable) -> Unit) {
    try {
        block(value)
    } catch (t: Throwable) {
        onError(t)
    }
}

fun View.onClick(action: () -> Unit) {
    setOnClickListener {
        action()
    }
}

/**
 * Every view shares the one listener instance. An empty array does nothing.
 */
fun setOnClickListeners(views: Array<View>, listener: View.OnClickListener) {
    for (view in views) {
        view.setOnClickListener(listener)
    }
}

/**
 * 扩展函数：在View布局完成后执行操作
 *
 *
 * 使用ViewTreeObserver监听View的布局完成事件
 * 确保在View的宽度和高度被确定后执行action
 * 执行完成后会移除监听器避免内存泄漏
 *
 * @param action View布局完成后要执行的操作
 */
fun View.doOnLayout(action: () -> Unit) {
    // 获取ViewTreeObserver并添加全局布局监听器
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        // viewTreeObserver is read again at callback time. The listener is removed before action
        // runs, so action fires once even if it causes another layout.
        override fun onGlobalLayout() {
            // 获取最新的ViewTreeObserver并移除监听器
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            // 执行用户传入的操作
            action()
        }
    })
}


fun View.postAction(action: () -> Unit) {
    // The action runs later on the view's message queue, after the current work finishes, not
    // synchronously.
    post(object : java.lang.Runnable {
        override fun run() {
            action()
        }
    })
}

/**
 * 监听键盘弹出和隐藏事件的扩展方法
 * @param onKeyboardVisibilityChanged 键盘可见性变化回调
 */
fun View.setOnKeyboardVisibilityListener(onKeyboardVisibilityChanged: (Boolean) -> Unit): ViewTreeObserver.OnGlobalLayoutListener {
    var previousHeight = 0

    val rootView = this.rootView
    rootView.let {
        // 初始获取根视图的可见区域高度
        val rect = Rect()
        it.getWindowVisibleDisplayFrame(rect)
        // The baseline is taken at registration, so the first layout is compared against the
        // height at that moment.
        previousHeight = rect.height()

        // 创建全局布局监听器
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                // 重新获取根视图的可见区域高度
                val currentRect = Rect()
                it.getWindowVisibleDisplayFrame(currentRect)
                val currentHeight = currentRect.height()

                // 计算高度差
                val heightDifference = previousHeight - currentHeight

                // 设定阈值，通常键盘会导致高度变化超过屏幕高度的15-20%
                val threshold = (resources.displayMetrics.heightPixels * 0.15f).toInt()

                if (heightDifference > threshold) {
                    // 键盘弹出
                    onKeyboardVisibilityChanged(true)
                } else if (heightDifference < -threshold) {
                    // 键盘隐藏
                    onKeyboardVisibilityChanged(false)
                }

                // 更新之前的高度值
                previousHeight = currentHeight
            }
        }
        // The listener is registered on the root view's observer, which is the same observer
        // removeOnKeyboardVisibilityListener removes it from.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        return listener
    }
}

/**
 * A null listener is ignored.
 */
fun View.removeOnKeyboardVisibilityListener(listener: ViewTreeObserver.OnGlobalLayoutListener?) {
    listener?.let {
        rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
    }
}

fun View.setupAutoScrollOnKeyboard(
    scrollView: NestedScrollView,
    targetView: View,
    paddingDp: Int = 10
): ViewTreeObserver.OnGlobalLayoutListener {
    val displayFrame = Rect()
    getWindowVisibleDisplayFrame(displayFrame)
    var currentVisibleHeight = displayFrame.height()
    return setOnKeyboardVisibilityListener { isVisible ->
        // 每次回调中重新获取当前可见高度
        val displayFrame = Rect()
        getWindowVisibleDisplayFrame(displayFrame)
        currentVisibleHeight = displayFrame.height()

        // The scroll happens only when the keyboard appears and this particular target holds
        // focus.
        if (isVisible && targetView.hasFocus()) {
            scrollToTargetAboveKeyboard(scrollView, targetView, paddingDp)
        }
    }
}

fun View.scrollToTargetAboveKeyboard(
    scrollView: NestedScrollView,
    targetView: View,
    extraPaddingDp: Int
) {
    scrollTargetAboveKeyboard(
        scrollView,
        targetView,
        extraPaddingDp
    )
}

private fun View.scrollTargetAboveKeyboard(
    scrollView: NestedScrollView,
    targetView: View,
    extraPaddingDp: Int
) {
    // A zero size means the view has not been measured yet, so there is nothing to position
    // against.
    if (targetView.width == 0 || targetView.height == 0) return
    if (scrollView.height == 0) return  // 确保容器尺寸已计算

    try {
        val visibleRect = Rect()
        rootView?.getWindowVisibleDisplayFrame(visibleRect)
        // 可见区域的底部位置
        val visibleBottom = visibleRect.bottom

        // 获取 targetView 在窗口内的坐标
        val targetLocation = IntArray(2)
        targetView.getLocationInWindow(targetLocation)
        val targetBottom = targetLocation[1] + targetView.height

        // 计算需要滚动的距离
        val scrollDistance = targetBottom - visibleBottom
        if (scrollDistance > 0) {
            // 添加额外的padding，避免贴着键盘
            val extraPaddingPx = (extraPaddingDp * resources.displayMetrics.density).toInt()
            val totalScrollDistance = scrollDistance + extraPaddingPx
            scrollView.smoothScrollBy(0, totalScrollDistance)
        }
    } catch (e: Exception) {
        // Any exception is printed and the scroll is skipped.
        e.printStackTrace()
    }
}
