/*
 * Pull-to-refresh header that builds on VDHeaderLoadingView. After its view is created it posts a
 * call to showStateBarHolder, and on every position change it passes the current vertical offset
 * to an optional listener.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.view.VDHeaderLoadingView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class MineHeaderLoadingView extends VDHeaderLoadingView {
    public interface OnPositionChangeListener {
        void onPositionChanged(int posY);
    }

    /**
     * Null means position changes are not forwarded.
     */
    private OnPositionChangeListener changeListener;

    public MineHeaderLoadingView(Context context) {
        super(context);
    }

    public MineHeaderLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MineHeaderLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View initView(Context context, AttributeSet attrs) {
        View view = super.initView(context, attrs);
        // Deferred with post rather than run inside initView, so it runs after the superclass has
        // finished building the view.
        view.post(new Runnable() {
            @Override
            public void run() {
                showStateBarHolder();
            }
        });
        return view;
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        super.onUIPositionChange(frame, isUnderTouch, status, ptrIndicator);

        // The superclass handles the change first, then the listener gets PtrIndicator's current Y
        // position.
        if (changeListener != null) {
            changeListener.onPositionChanged(ptrIndicator.getCurrentPosY());
        }
    }


    public void setChangeListener(OnPositionChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}
