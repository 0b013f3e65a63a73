/*
 * Base LinearLayout for pop contents that supplies a click-feedback background whose corners can
 * be rounded at the top, the bottom or both. The radius is 9 dp, taken from the system display
 * metrics and rounded to whole pixels, for example 27 px at density 3.
 */
package com.jalnelix.android.lib.components.popWindow.view

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.jalnelix.android.lib.components.R
import kotlin.math.roundToInt

abstract class ArrowView(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * 圆角
     */

    protected val CORNER_RADIUS = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        9.0f, Resources.getSystem().displayMetrics
    ).roundToInt().toFloat()


    /**
     * Each GradientDrawable state of the selector gets new corner radii; other drawable types are
     * returned unchanged.
     */
    protected fun getClickSelectorDrawable(
        isTopRound: Boolean = false,
        isBottomRound: Boolean = false
    ): Drawable {

        val drawable= ContextCompat.getDrawable(context, R.drawable.wdb_components_selector_click_bg)

        if(drawable is StateListDrawable){
            for (i in 0 until drawable.stateCount) {
                val stateDrawable=drawable.getStateDrawable(i)
                if(stateDrawable is GradientDrawable){
                    // mutate() gives this drawable its own state, so changing its radii does not
                    // alter other drawables loaded from the same resource.
                    val gradientDrawable = stateDrawable.mutate() as GradientDrawable


                    // The array holds x and y radii for the top-left, top-right, bottom-right and
                    // bottom-left corners in that order, so the first four values round the top
                    // edge and the last four round the bottom edge.
                    gradientDrawable.cornerRadii = floatArrayOf(
                        if (isTopRound) CORNER_RADIUS else 0f,
                        if (isTopRound) CORNER_RADIUS else 0f,
                        if (isTopRound) CORNER_RADIUS else 0f,
                        if (isTopRound) CORNER_RADIUS else 0f,

                        if (isBottomRound) CORNER_RADIUS else 0f,
                        if (isBottomRound) CORNER_RADIUS else 0f,
                        if (isBottomRound) CORNER_RADIUS else 0f,
                        if (isBottomRound) CORNER_RADIUS else 0f)

                    }
            }
        }



        // A missing resource falls back to a fully transparent drawable, so callers never get
        // null.
        return drawable ?: ColorDrawable(0)
    }


}
