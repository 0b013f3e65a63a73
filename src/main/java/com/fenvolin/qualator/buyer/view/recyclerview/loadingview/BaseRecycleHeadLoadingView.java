/*
 * A pull-to-refresh header base: a FrameLayout that implements each PtrUIHandler callback with an
 * empty body. Subclasses override only the callbacks they react to and inherit no-ops for the
 * rest.
 */
package com.fenvolin.qualator.buyer.view.recyclerview.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.internal.util.Predicate;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Instances can be registered with a PtrFrameLayout as its UI handler; nothing here draws or keeps
 * state.
 */
public class BaseRecycleHeadLoadingView extends FrameLayout implements PtrUIHandler {

    // Never runs; only keeps a reference to Predicate in this class.
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public BaseRecycleHeadLoadingView(Context context) {
        super(context);
    }

    public BaseRecycleHeadLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecycleHeadLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }

    @Override
    public void d(PtrFrameLayout frame) {

    }

    @Override
    public void c(PtrFrameLayout frame) {

    }

    @Override
    public void a(PtrFrameLayout frame) {

    }

    @Override
    public void b(PtrFrameLayout frame) {

    }
}
