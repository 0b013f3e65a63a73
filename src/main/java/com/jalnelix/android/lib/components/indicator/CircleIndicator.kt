/*
 * Draws one round dot per page and highlights the dot of the current page, showing at most five
 * dot slots at a time. getView creates the row and the two color drawables, onCountChanged
 * rebuilds every dot, and onIndexChanged either steps one page with 200 ms animations or jumps
 * with no animation. When there are more than five pages, the whole row slides and the dots at the
 * edges of the window shrink to 0.6 scale. All steps share dotList, realPos (the page index) and
 * curPos (the dot's slot, 0 to 4, inside the visible window).
 */
package com.jalnelix.android.lib.components.indicator

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.TransitionDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.jalnelix.android.lib.components.R
import kotlin.math.roundToInt

/**
 * 圆点指示器
 */
class CircleIndicator : Indicator {


    /**
     * These are lateinit and are first set in getView, so getView has to run before the count,
     * index or colors change.
     */
    lateinit var linearLayout: LinearLayout
    lateinit var selectedDrawable: Drawable
    lateinit var unSelectedDrawable: Drawable

    // 页面实际位置
    private var realPos = 0
    // Indicator 上 position 效果
    private var curPos = 0
    // 小点列表
    private val dotList: ArrayList<View> = ArrayList()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setSelectedColor(color: Int) {
        // mutate() lets setColor change only this copy, not other users of the same resource. The
        // cast requires the resource to be a GradientDrawable.
        selectedDrawable = ContextCompat.getDrawable(context, R.drawable.wdb_components_transition_doindicator_selected)!!.apply {
            (mutate() as GradientDrawable).setColor(color)
        }
        // Dots copy the drawables into a TransitionDrawable when they are built, so existing dots
        // keep the old color. Passing the current count to setIndicatorCount is how the new
        // drawable reaches the dots.
        setIndicatorCount(count)
    }

    override fun setUnSelectedColor(color: Int) {
        unSelectedDrawable = ContextCompat.getDrawable(context, R.drawable.wdb_components_transition_doindicator_normal)!!.apply {
            (mutate() as GradientDrawable).setColor(color)
        }
        setIndicatorCount(count)
    }

    /**
     * Rebuilds every dot from scratch, then returns to the page that was selected before. realPos
     * is cleared first so that moveToPosition does not see the old page as already selected.
     */
    override fun onCountChanged(count: Int) {
        val dotSize = indicatorStyledAttributes.dotSize.toInt()
        val spacingSize = indicatorStyledAttributes.spacingSize.toInt()
        val pos = realPos
        realPos = 0
        curPos = 0
        dotList.clear()
        linearLayout.removeAllViews()
        // The first dot has no left margin, so n dots need n sizes plus n-1 gaps. With 5 px dots
        // and 5 px gaps, 3 dots need 25 px. Five or more dots are capped at 45 px, the five-slot
        // window.
        var linearWidth = dotSize * count + spacingSize * (count - 1)
        if (count >= 5) {
            linearWidth = dotSize * 5 + spacingSize * 4
        }
        val layoutParams = FrameLayout.LayoutParams(linearWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.width = linearWidth
        linearLayout.layoutParams = layoutParams
        for (i in 0 until count) {
            val dotView: View = createDot(i)
            dotList.add(dotView)
            linearLayout.addView(dotView)
        }
        (dotList[0].background as? TransitionDrawable)?.startTransition(0)
        if (count <= 5) {
            moveToPosition(pos)
            return
        }
        // With more than five dots, dot 4, the fifth slot, and every dot to its right start
        // shrunk. The small dot at the right edge hints that more pages follow.
        for (i in 4 until count) {
            shrinkDot(i)
        }
        moveToPosition(pos)
    }

    override fun onIndexChanged(index: Int) {
        // 跳过好几页时
        if (Math.abs(index - realPos) > 1) {
            moveToPosition(index)
        } else {
            // 总数<=5
            if (count <= 5) {
                (dotList[curPos].background as? TransitionDrawable)?.reverseTransition(200)

                // 顺序滑动
                (dotList[index].background as? TransitionDrawable)?.startTransition(200)
                // With five dots or fewer the window never scrolls, so curPos moves together with
                // realPos.
                if (index > realPos) {
                    realPos++
                    curPos++
                } else {
                    realPos--
                    curPos--
                }
            } else {
                if (index > realPos) {
                    moveNext()
                } else {
                    movePrevious()
                }
            }
        }
    }

    override fun applyStyle(styledAttributes: IndicatorStyle) {
        // These defaults are written into the shared style object. The 5 dp sizes are turned into
        // whole pixels with the system display metrics.
        styledAttributes.selectedColor = Color.parseColor("#FFFF1F50")
        styledAttributes.unSelectedColor = Color.parseColor("#4D000000")
        styledAttributes.dotSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).roundToInt().toFloat()
        styledAttributes.spacingSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).roundToInt().toFloat()
    }


    override fun getView(): View {

        linearLayout = LinearLayout(context)
        unSelectedDrawable = ContextCompat.getDrawable(context, R.drawable.wdb_components_transition_doindicator_normal)!!.apply {
            (mutate() as GradientDrawable).setColor(indicatorStyledAttributes.unSelectedColor)
        }
        selectedDrawable = ContextCompat.getDrawable(context, R.drawable.wdb_components_transition_doindicator_selected)!!.apply {
            (mutate() as GradientDrawable).setColor(indicatorStyledAttributes.selectedColor)
        }
        return linearLayout
    }

    /**
     * 创建小点
     */
    private fun createDot(margin: Int): View {
        val dotSize = indicatorStyledAttributes.dotSize.toInt()
        val horizontalMargin = indicatorStyledAttributes.spacingSize.toInt()
        val layoutParams = LinearLayout.LayoutParams(dotSize, dotSize)
        if (margin > 0) {
            layoutParams.setMargins(horizontalMargin, 0, 0, 0)
        }
        val dotView = View(context)
        dotView.background = TransitionDrawable(arrayOf(unSelectedDrawable, selectedDrawable))
        dotView.layoutParams = layoutParams
        return dotView
    }

    /**
     * 执行放大和缩小效果
     *
     * @param dotIndex     dot 的下标
     * @param needShrink true 时从 0.6 放大到 1.0，false 时从 1.0 缩小到 0.6
     */
    private fun animateDot(dotIndex: Int, needShrink: Boolean) {
        val size = dotList.size
        if (dotIndex < 0 || size <= dotIndex) {
            return
        }
        val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(dotList[dotIndex], "scaleX", if (needShrink) 0.6f else 1.0f, if (needShrink) 1.0f else 0.6f)
        val scaleY = ObjectAnimator.ofFloat(dotList[dotIndex], "scaleY", if (needShrink) 0.6f else 1.0f, if (needShrink) 1.0f else 0.6f)
        AnimatorSet().apply {
            play(scaleX).with(scaleY)
            setDuration(200).start()
        }
    }


    /**
     * 整体节点平移距离
     *
     * @param forward ： 向右 true, 向左 false
     */
    private fun translateDots(forward: Boolean) {
        val dotSize: Int = indicatorStyledAttributes.dotSize.toInt()
        val horizontalMargin: Int = indicatorStyledAttributes.spacingSize.toInt()
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
                (0 until count).map { i ->
                    ObjectAnimator.ofFloat(dotList[i], "translationX", dotList[i].translationX, if (forward) (dotList[i].translationX + (-horizontalMargin - dotSize)) else dotList[i].translationX + (horizontalMargin + dotSize))
                }
        )
        animatorSet.setDuration(200).start()
    }


    /**
     * 恢复正常的大小
     *
     * @param dotIndex 位置下标
     */
    private fun resetDotScale(dotIndex: Int) {
        if (dotIndex < dotList.size) {
            dotList[dotIndex].scaleX = 1.0f
            dotList[dotIndex].scaleY = 1.0f
        }
    }

    /**
     * 变为缩小
     */
    private fun shrinkDot(dotIndex: Int) {
        if (dotIndex < dotList.size) {
            dotList[dotIndex].scaleX = 0.6f
            dotList[dotIndex].scaleY = 0.6f
        }
    }

    /**
     * When the selection sits in slot 3 and more than one page remains, the row slides instead of
     * curPos moving. For example, with 8 dots, realPos 3 and curPos 3: the row slides, dot 4 grows
     * to full size, dot 1 shrinks at the new left edge, and the window then shows dots 1 to 5.
     */
    private fun moveNext() {
        (dotList[realPos].background as? TransitionDrawable)?.reverseTransition(200)
        (dotList[realPos + 1].background as? TransitionDrawable)?.startTransition(200)
        // 如果已经在右边的第二个位置
        if (curPos == 3 && realPos != count - 2) {
            translateDots(true)
            // 倒数第二个的时候
            if (realPos == count - 3) {
                animateDot(realPos + 2, true)
            }
            animateDot(realPos + 1, true)
            animateDot(realPos - 2, false)
        } else {
            curPos++
        }
        realPos++
    }

    /**
     * This mirrors moveNext. In slot 1 the row slides right, unless the target is page 0.
     * realPos-1 grows and realPos+2 shrinks at the new right edge. Dot 0 grows once the window
     * returns to the start.
     */
    private fun movePrevious() {
        (dotList[realPos].background as? TransitionDrawable)?.reverseTransition(200)
        (dotList[realPos - 1].background as? TransitionDrawable)?.startTransition(200)
        // 如果已经在左边的第二个位置
        if (curPos == 1 && realPos != 1) {
            translateDots(false)
            // 第二个的时候
            if (realPos == 2) {
                animateDot(realPos - 2, true)
            }
            animateDot(realPos - 1, true)
            animateDot(realPos + 2, false)
        } else {
            curPos--
        }
        realPos--
    }

    /**
     * Places the window with no animation. The index picks one of three zones, and for the left
     * zone the shift is zero. Index 2 always falls into an earlier branch: right when there are 6
     * dots, center when there are more. So the left branch only sees 0 and 1.
     */
    private fun moveToPosition(index: Int) {

        val dotSize = indicatorStyledAttributes.dotSize.toInt()
        val horizontalMargin = indicatorStyledAttributes.spacingSize.toInt()

        if (index == realPos) {
            return
        }
        val dotCount = count
        if (dotCount <= index || index < 0) {
            return
        }

        // inner position
        var innerPosition = index

        // 总数<=5
        if (dotCount <= 5) {
            curPos = innerPosition
        } else {
            var movedDistance = 0
            // right
            if (dotCount - 4 <= index && dotCount > index) {
                // For example, with 8 dots and a step of 10 px, index 5 gives a shift of 30 px and
                // slot 2. The window shows dots 3 to 7, and dot 3 is shrunk at the left edge.
                movedDistance = (dotCount - 5) * (dotSize + horizontalMargin)
                innerPosition = innerPosition - (dotCount - 5)
                curPos = innerPosition
                shrinkDot(dotCount - 5)
                for (i in dotCount - 4 until dotCount) {
                    resetDotScale(i)
                }
            } else if (2 <= index && dotCount - 4 > index) { //center
                // The window starts one dot before the index, so the selection sits in slot 1. The
                // dots on both edges, index-1 and index+3, are shrunk.
                movedDistance = (index - 1) * (dotSize + horizontalMargin)
                curPos = 1
                shrinkDot(index - 1)
                shrinkDot(index + 3)
                for (i in index until index + 3) {
                    dotList[i].scaleX = 1.0f
                    dotList[i].scaleY = 1.0f
                }
            } else if (0 <= index && 2 >= index) { //left
                curPos = innerPosition
                for (i in 0..3) {
                    resetDotScale(i)
                }
                shrinkDot(4)
            }

            // Setting x changes translationX. This puts dot 0 at minus the shift, and every other
            // dot keeps its distance from dot 0.
            val dis: Float = -movedDistance.toFloat() - dotList[0].x
            for (i in 0 until dotCount) {
                dotList[i].x = dotList[i].x + dis
            }

        }

        // reverse the current one
        (dotList[realPos].background as? TransitionDrawable)?.reverseTransition(0)

        // 顺序滑动
        (dotList[index].background as? TransitionDrawable)?.startTransition(0)
        // The transitions use duration 0, so the old dot is cleared and the new one is selected at
        // once.
        realPos = index
    }


}
