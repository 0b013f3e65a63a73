/*
 * Abstract pull-to-refresh header that builds its content in every constructor and receives the
 * Ptr library's UI callbacks, all of which do nothing here. Each constructor calls doInit, which
 * asks the subclass for its view through initView and then passes that view to handChangeUi for
 * adjustments.
 */
package com.jalnelix.lib.pulltorefresh.base.loadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public abstract class BaseHeadLoadingView extends FrameLayout implements PtrUIHandler {

    public BaseHeadLoadingView(Context context) {
        super(context);
        doInit(context, null);
    }

    public BaseHeadLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        doInit(context, attrs);
    }

    public BaseHeadLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        doInit(context, attrs);
    }

    /**
     * Runs inside the constructor, before any subclass field initializers have run, so initView
     * and handChangeUi must not rely on subclass fields.
     */
    private void doInit(Context context, AttributeSet attrs) {
        View view = initView(context, attrs);
        handChangeUi(view);
    }

    protected void handChangeUi(View view){

    }

    protected abstract View initView(Context context, AttributeSet attrs);

    /**
     * Empty defaults let subclasses override only the callbacks they need.
     */
    @Override
    public void onUIReset(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean b, byte b1, PtrIndicator ptrIndicator) {

    }

}
