/*
 * A base for RelativeLayouts that passes attach, detach, window-visibility and temporary-detach
 * callbacks on to a presenter after the superclass has handled each one. Unlike the LinearLayout
 * base, nothing here creates or attaches a presenter. A subclass must assign the field itself, and
 * every forward is skipped while it is null.
 */
package com.fenvolin.qualator.buyer.view.lifeservice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.presenter.BasePresenter;

/**
 * Abstract base relative layout class
 */
public abstract class AbstractBaseRelativeView<P extends BasePresenter> extends RelativeLayout {

    /**
     * Left to subclasses to assign; getPresenter returns null until they do.
     */
    protected P presenter;

    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null != presenter) {
            presenter.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != presenter) {
            presenter.onDetach();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (null != presenter) {
            presenter.onWindowVisibilityChanged(visibility);
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        if (null != presenter) {
            presenter.onStartTemporaryDetach();
        }
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if (null != presenter) {
            presenter.onFinishTemporaryDetach();
        }
    }

    protected AbstractBaseRelativeView() {
        // Passes a null context up to RelativeLayout.
        super(null);
    }

    protected AbstractBaseRelativeView(Context context) {
        super(context);
    }

    protected AbstractBaseRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
