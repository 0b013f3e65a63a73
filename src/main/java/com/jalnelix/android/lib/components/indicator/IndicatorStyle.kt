/*
 * Holds the colours and sizes that an indicator draws with. Defaults are set at construction, then
 * a subclass's applyStyle changes them, and loadAttributes lets XML attributes override what is
 * there.
 */
package com.jalnelix.android.lib.components.indicator

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import com.jalnelix.android.lib.components.R
import kotlin.math.roundToInt

class IndicatorStyle {
    var selectedColor: Int
    var unSelectedColor: Int
    var dotSize: Float = 0f
    var spacingSize: Float = 0f

    init {
       // Both colours are opaque ARGB values parsed from hex strings.
       selectedColor = Color.parseColor("#FFf3f3f3")
       unSelectedColor = Color.parseColor("#FFd8d8d8")
        // 5dp converted to pixels with the system display metrics and rounded to a whole pixel,
        // for example 15px at a density of 3.0.
        dotSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            5f,
            Resources.getSystem().displayMetrics
        ).roundToInt().toFloat()
        spacingSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            5f,
            Resources.getSystem().displayMetrics
        ).roundToInt().toFloat()
    }

    /**
     * Each attribute falls back to the current value, so values set earlier by applyStyle survive
     * when the XML leaves them out. A null attributeSet changes nothing.
     */
    public fun loadAttributes(context: Context, attributeSet: AttributeSet?) {
        if(attributeSet != null) {
            val typeAttr = context.obtainStyledAttributes(
                attributeSet,
                R.styleable.wdb_components_indicator_style
            )
            selectedColor = typeAttr.getColor(
                R.styleable.wdb_components_indicator_style_selectedColor,
                this.selectedColor
            )
            unSelectedColor = typeAttr.getColor(
                R.styleable.wdb_components_indicator_style_unselectedColor,
                this.unSelectedColor
            )
            // getDimension returns pixels, already converted from the unit written in XML.
            dotSize = typeAttr.getDimension(
                R.styleable.wdb_components_indicator_style_dotSize,
                dotSize
            )
            spacingSize = typeAttr.getDimension(
                R.styleable.wdb_components_indicator_style_spacingSize,
                spacingSize
            )
            // Releases the TypedArray. It has to come after every read.
            typeAttr.recycle()
        }

    }
}
