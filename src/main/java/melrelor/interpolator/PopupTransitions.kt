/*
 * Builds the animator groups for showing and hiding a popup: each function takes a target view and
 * an isAppearing flag and returns one group or an ordered list of groups, with start and end
 * values, durations and easing all picked from that flag. Groups are told apart by key: alpha,
 * maskAlpha, Scale, translationY or translationX. Each mask group animates the alpha of the same
 * target view, or gets a null target when omitMask is true. Nothing here starts the groups or
 * times them against each other; that is left to the caller.
 */
package melrelor.interpolator

import android.view.Gravity
import android.view.View

object PopupTransitions {

    /**
     * 淡入/淡出 透明度渐变动画
     * alpha 1->0(消失) | 0->1(显示)
     */
    fun createFadeAnimator(target: View, isAppearing: Boolean): AnimatorGroup {
        // Values run from the first entry to the second: isAppearing true gives alpha 1 to 0 over
        // 150 ms with easeIn, false gives 0 to 1 over 200 ms with easeOut.
        val values = floatArrayOf(if (isAppearing) 1f else 0f, if (isAppearing) 0f else 1f)
        return AnimatorGroup.createKeyedAnimatorGroup(
            target, "alpha",
            values,
            if (isAppearing) 150 else 200,
            if (isAppearing) InterpolatorFactory.easeIn()
            else InterpolatorFactory.easeOut()
        )
    }

    /**
     * 遮罩层透明度渐变 + 目标透明度渐变 + 目标缩放渐变
     * maskAlpha 0.4 -> 0
     * targetAlpha 1 -> 0 | 0 -> 1
     * targetScale 1 -> 0.95
     */
    fun createFadeScaleAnimators(
        omitMask: Boolean = false,
        target: View, isAppearing: Boolean
    ): List<AnimatorGroup> {
        // The list keeps this order: mask, target alpha, scale. With isAppearing true the mask
        // runs 0.4 to 0 and alpha 1 to 0 over 150 ms, and scale 1 to 0.95 over 200 ms; false gives
        // 0 to 0.4, 0 to 1 and 0.95 to 1 over 200, 200 and 250 ms.
        val animators = mutableListOf<AnimatorGroup>()

        // 遮罩层透明度渐变
        animators.add(
            AnimatorGroup.createKeyedAnimatorGroup(
                if (omitMask) null else target, "alpha",
                floatArrayOf(if (isAppearing) 0.4f else 0f, if (isAppearing) 0f else 0.4f),
                if (isAppearing) 150 else 200,
                if (isAppearing) InterpolatorFactory.easeIn()
                else InterpolatorFactory.easeOut(),
                "maskAlpha"
            )
        )

        // 目标透明度渐变
        animators.add(
            AnimatorGroup.createKeyedAnimatorGroup(
                target, "alpha",
                floatArrayOf(if (isAppearing) 1f else 0f, if (isAppearing) 0f else 1f),
                if (isAppearing) 150 else 200,
                if (isAppearing) InterpolatorFactory.easeIn()
                else InterpolatorFactory.easeOut()
            )
        )

        // 目标缩放渐变
        animators.add(
            AnimatorGroup.createScaleGroup(
                target,
                floatArrayOf(if (isAppearing) 1f else 0.95f, if (isAppearing) 0.95f else 1f),
                if (isAppearing) 200 else 250,
                if (isAppearing) InterpolatorFactory.easeInOut()
                else InterpolatorFactory.ease()
            )
        )

        // Always three groups; omitMask only nulls the first group's target, it does not drop the
        // group.
        return animators
    }

    /**
     * 目标透明度渐变 + 遮罩层透明度渐变 + 目标缩放渐变
     * maskAlpha 0.4 -> 0
     * targetAlpha 1 -> 0 | 0 -> 1
     * targetScale 1 -> 0.8
     */
    fun createScaleFadeAnimators(
        omitMask: Boolean = false,
        target: View, isAppearing: Boolean
    ): List<AnimatorGroup> {
        // Same three groups as createFadeScaleAnimators, but target alpha comes first and the mask
        // second. Scale runs 1 to 0.8 when appearing and 0.8 to 1 when not, both over 200 ms, with
        // easeInOut when appearing and easeIn when not.
        val animators = mutableListOf<AnimatorGroup>()

        // 目标透明度渐变
        animators.add(
            AnimatorGroup.createKeyedAnimatorGroup(
                target, "alpha",
                floatArrayOf(if (isAppearing) 1f else 0f, if (isAppearing) 0f else 1f),
                if (isAppearing) 150 else 200,
                if (isAppearing) InterpolatorFactory.easeIn()
                else InterpolatorFactory.easeOut()
            )
        )

        // 遮罩层透明度渐变
        animators.add(
            AnimatorGroup.createKeyedAnimatorGroup(
                if (omitMask) null else target, "alpha",
                floatArrayOf(if (isAppearing) 0.4f else 0f, if (isAppearing) 0f else 0.4f),
                if (isAppearing) 150 else 200,
                if (isAppearing) InterpolatorFactory.easeIn()
                else InterpolatorFactory.easeOut(),
                "maskAlpha"
            )
        )

        // 目标缩放渐变
        animators.add(
            AnimatorGroup.createScaleGroup(
                target,
                floatArrayOf(if (isAppearing) 1f else 0.8f, if (isAppearing) 0.8f else 1f),
                200,
                if (isAppearing) InterpolatorFactory.easeInOut()
                else InterpolatorFactory.easeIn()
            )
        )

        // Returns three groups; the mask keeps its second slot even when its target is null.
        return animators
    }

    /**
     * 遮罩层透明度渐变 + 目标透明度渐变 + 目标缩放渐变 + 可选的X/Y方向平移
     * maskAlpha 0.8 -> 1.0 | 1.0 -> 0.8
     * targetAlpha 1 -> 0 | 0 -> 1
     * targetScale 0.9 -> 1.0 | 1.0 -> 0.97
     * translationY ±22 | ±6, translationX ±10 | ±2
     */
    fun createFadeScaleSlideAnimators(
        omitMask: Boolean = false,
        target: View, isAppearing: Boolean,
        yGravity: Int,
        xGravity: Int
    ): List<AnimatorGroup> {
        // The mask here spans 0.8 and 1 rather than 0.4 and 0. Disappearing scale and slides use
        // DampedCosineInterpolator, which passes 1 before settling, so scale 0.9 to 1 reaches
        // about 0.9 + 0.1 * 1.08 = 1.008 halfway through.
        val animators = mutableListOf<AnimatorGroup>()

        // 遮罩层透明度渐变
        animators.add(
            AnimatorGroup.createKeyedAnimatorGroup(
                if (omitMask) null else target, "alpha",
                floatArrayOf(if (isAppearing) 0.8f else 1f, if (isAppearing) 1f else 0.8f),
                if (isAppearing) 150 else 200,
                if (isAppearing) InterpolatorFactory.easeIn()
                else InterpolatorFactory.easeOut(),
                "maskAlpha"
            )
        )

        // 目标透明度渐变
        animators.add(
            AnimatorGroup.createKeyedAnimatorGroup(
                target, "alpha",
                floatArrayOf(if (isAppearing) 1f else 0f, if (isAppearing) 0f else 1f),
                if (isAppearing) 150 else 200,
                if (isAppearing) InterpolatorFactory.easeIn()
                else InterpolatorFactory.easeOut()
            )
        )

        // 目标缩放渐变
        animators.add(
            AnimatorGroup.createScaleGroup(
                target,
                floatArrayOf(if (isAppearing) 1f else 0.9f, if (isAppearing) 0.97f else 1.0f),
                if (isAppearing) 150 else 200,
                if (isAppearing) InterpolatorFactory.easeIn()
                else DampedCosineInterpolator()
            )
        )

        // Y 方向平移（顶部或底部对齐时）
        if (yGravity == Gravity.TOP || yGravity == Gravity.BOTTOM) {
            // yGravity must equal Gravity.TOP or Gravity.BOTTOM exactly, so a value combined with
            // a horizontal flag skips the slide. Disappearing starts at 22 for TOP or -22 for
            // BOTTOM, in pixels with no density scaling.
            val startY = if (isAppearing) 0f else if (yGravity == Gravity.TOP) 22f else -22f
            // Appearing goes from 0 to 6 for TOP or to -6 for BOTTOM; disappearing always ends at
            // 0.
            val endY = if (isAppearing) (if (yGravity == Gravity.TOP) 6f else -6f) else 0f
            animators.add(
                AnimatorGroup.createKeyedAnimatorGroup(
                    target, "translationY",
                    floatArrayOf(startY, endY),
                    if (isAppearing) 150 else 200,
                    if (isAppearing) InterpolatorFactory.easeIn()
                    else DampedCosineInterpolator()
                )
            )
        }

        // X 方向平移（左侧或右侧对齐时）
        if (xGravity == Gravity.LEFT || xGravity == Gravity.RIGHT) {
            // Only Gravity.LEFT or Gravity.RIGHT match exactly, so START and END leave X
            // unanimated. Disappearing starts at -10 for LEFT or 10 for RIGHT and ends at 0.
            val startX = if (isAppearing) 0f else if (xGravity == Gravity.LEFT) -10f else 10f
            // Appearing goes from 0 to -2 for LEFT or 2 for RIGHT; the group's key defaults to
            // translationX.
            val endX = if (isAppearing) (if (xGravity == Gravity.LEFT) -2f else 2f) else 0f
            animators.add(
                AnimatorGroup.createKeyedAnimatorGroup(
                    target, "translationX",
                    floatArrayOf(startX, endX),
                    if (isAppearing) 150 else 200,
                    if (isAppearing) InterpolatorFactory.easeIn()
                    else DampedCosineInterpolator()
                )
            )
        }

        // Returns three to five groups: one more for each gravity that matches, Y slide before X
        // slide.
        return animators
    }

    /**
     * 遮罩层透明度渐变 + 目标Y轴平移
     * maskAlpha 0.4 -> 0
     * targetTranslationY 0 -> offset | offset -> 0
     */
    fun createFadeSlideYAnimators(
        omitMask: Boolean = false,
        target: View, offset: Int, isAppearing: Boolean
    ): List<AnimatorGroup> {
        // Two groups, mask then translationY. With offset 100 and isAppearing true the target
        // moves 0 to 100 over 250 ms with easeInOut; false moves 100 to 0 over 300 ms with
        // easeOut. A negative offset slides the other way.
        val animators = mutableListOf<AnimatorGroup>()

        // 遮罩层透明度渐变
        animators.add(
            AnimatorGroup.createKeyedAnimatorGroup(
                if (omitMask) null else target, "alpha",
                floatArrayOf(if (isAppearing) 0.4f else 0f, if (isAppearing) 0f else 0.4f),
                if (isAppearing) 150 else 200,
                if (isAppearing) InterpolatorFactory.easeIn()
                else InterpolatorFactory.easeOut(),
                "maskAlpha"
            )
        )

        // Y 轴平移
        animators.add(
            AnimatorGroup.createKeyedAnimatorGroup(
                target, "translationY",
                floatArrayOf(if (isAppearing) 0f else offset.toFloat(), if (isAppearing) offset.toFloat() else 0f),
                if (isAppearing) 250 else 300,
                if (isAppearing) InterpolatorFactory.easeInOut()
                else InterpolatorFactory.easeOut()
            )
        )

        // The slide group is keyed translationY by default, the mask maskAlpha.
        return animators
    }

    /**
     * 目标Y轴平移（从屏幕底部向上移入/向下移出） +  遮罩层透明度渐变
     * maskAlpha 1 -> 0 | 0 -> 1
     * targetTranslationY 0 -> offset | offset -> 0
     */
    fun createSlideYAnimators(
        omitMask: Boolean = false,
        target: View, offset: Int, isAppearing: Boolean
    ): List<AnimatorGroup> {
        // Same shape as createFadeSlideYAnimators, but the mask spans 1 to 0 when appearing and 0
        // to 1 when not, and the slide takes 200 ms appearing with easeInOut or 250 ms
        // disappearing with ease.
        val animators = mutableListOf<AnimatorGroup>()

        // 遮罩层透明度渐变
        animators.add(
            AnimatorGroup.createKeyedAnimatorGroup(
                if (omitMask) null else target, "alpha",
                floatArrayOf(if (isAppearing) 1f else 0f, if (isAppearing) 0f else 1f),
                if (isAppearing) 150 else 200,
                if (isAppearing) InterpolatorFactory.easeIn()
                else InterpolatorFactory.easeOut(),
                "maskAlpha"
            )
        )

        // Y 轴平移
        animators.add(
            AnimatorGroup.createKeyedAnimatorGroup(
                target, "translationY",
                floatArrayOf(if (isAppearing) 0f else offset.toFloat(), if (isAppearing) offset.toFloat() else 0f),
                if (isAppearing) 200 else 250,
                if (isAppearing) InterpolatorFactory.easeInOut()
                else InterpolatorFactory.ease()
            )
        )

        // Always two groups, mask first, whether or not omitMask nulls the mask target.
        return animators
    }
}
