/*
 * A loading overlay: construction inflates its layout into this RelativeLayout and loads the
 * loading drawable into its image view, and show and hide only switch visibility.
 */
package com.jalnelix.android.wdb.ar.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.jalnelix.android.wdb.ar.R
import com.qualator.wdimage.imagelib.view.WdImageView

class ARLoadingView @JvmOverloads constructor(context: Context,
                    attrs: AttributeSet? = null,
                    defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.ar_layout_loading_view, this)
        findViewById<WdImageView>(R.id.ar_loading_view)?.load(R.drawable.ar_loading)

    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        visibility = View.GONE
    }
}
