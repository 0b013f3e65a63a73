/*
 * Lays a full-size tinted View over the children a FrameLayout gets from XML inflation. The
 * constructors read the tint from the first WdImageLayer styleable attribute and fall back to the
 * default color. onFinishInflate then appends the overlay once, guarded by layerAdded. The overlay
 * is added after the inflated children, so it is drawn above them. A layout built purely in code
 * never reaches onFinishInflate and so gets no overlay from this class.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvolin.qualator.buyer.R;

public class WdImageLayer extends FrameLayout {
    private View layerView;
    /**
     * Set true by addLayer so that onFinishInflate does not add the overlay a second time.
     */
    private boolean layerAdded;
    private int defaultColor = Color.parseColor("#0D000F4E");
    private int layerColor = defaultColor;

    public WdImageLayer(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    public WdImageLayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public WdImageLayer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WdImageLayer);
            // Index 0 is the overlay color; without that attribute the default color is kept.
            layerColor = a.getColor(0, defaultColor);
            a.recycle();
        }
        layerAdded = false;
    }

    private void addLayer() {
        // Removing the overlay first means a repeated call moves the existing overlay to the end
        // instead of adding it twice.
        if (layerView != null) {
            removeView(layerView);
        }
        layerAdded = true;
        // The count is taken after the removal, so the overlay becomes the last child and sits on
        // top of the rest.
        int index = getChildCount();
        // The view is built once and reused, and its color is fixed at that moment; a later change
        // to layerColor does not reach it.
        if (layerView == null) {
            layerView = new View(getContext());
            FrameLayout.LayoutParams parmas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layerView.setLayoutParams(parmas);
            layerView.setBackgroundColor(layerColor);
        }
        addView(layerView, index);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!layerAdded) {
            addLayer();
        }
    }
}
