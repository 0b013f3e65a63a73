/*
 * A base for LinearLayouts that are paired with a presenter. Both constructors run init, which
 * builds the views first, then asks the subclass for a presenter, attaches this view to it and
 * calls its onCreate. After that, the view's attach, detach, window-visibility and
 * temporary-detach callbacks are each passed to the presenter once the superclass has handled
 * them, and each is skipped when no presenter was made. Because init runs inside this constructor,
 * a subclass's field initializers have not yet run when its initView or newPresenter is called.
 */
package com.fenvolin.qualator.buyer.view.lifeservice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.presenter.BasePresenter;

/**
 * Abstract base linear layout class
 */
public abstract class AbstractBaseLinearLayout<P extends BasePresenter> extends LinearLayout {

    /**
     * Stays null when newPresenter returns null, and every forwarding callback below then does
     * nothing.
     */
    protected  P presenter;

    public AbstractBaseLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public AbstractBaseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The views; a layout that gives initView has them made there. */
    protected void initViews(Context context) {
        initView(context);
    }

    protected void initView(Context context) {
    }

    /** The presenter; a layout that gives newPresenter has it made there, else it has none. */
    @SuppressWarnings("unchecked")
    protected P createPresenter() {
        // The cast is unchecked, so a newPresenter result of the wrong type is not caught here but
        // only where P is used.
        return (P) newPresenter();
    }

    protected BasePresenter newPresenter() {
        return null;
    }

    private void init(Context context) {
        initViews(context);
        // The views exist before the presenter is created, so attachView and onCreate run against
        // an inflated layout.
        presenter = createPresenter();
        if (null != presenter) {
            presenter.attachView(this);
            presenter.onCreate();
        }
    }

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
}
