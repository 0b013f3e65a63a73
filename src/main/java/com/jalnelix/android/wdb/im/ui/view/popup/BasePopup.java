package com.jalnelix.android.wdb.im.ui.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup built from a layout: subclasses set the layout in onCreateContent, look up their views in
 * onContentViewReady, and show it next to an anchor view.
 *
 * @param <T> the subclass, returned by the chained setters
 */
public abstract class BasePopup<T extends BasePopup<T>> implements PopupWindow.OnDismissListener {

    /** Vertical places of show: centred on, above, below, top-aligned or bottom-aligned with the anchor. */
    public static final int Y_CENTER = 0;
    public static final int Y_ABOVE = 1;
    public static final int Y_BELOW = 2;
    public static final int Y_ALIGN_TOP = 3;
    public static final int Y_ALIGN_BOTTOM = 4;

    /** Horizontal places of show: centred on, left of, right of, left-aligned or right-aligned with the anchor. */
    public static final int X_CENTER = 0;
    public static final int X_LEFT = 1;
    public static final int X_RIGHT = 2;
    public static final int X_ALIGN_LEFT = 3;
    public static final int X_ALIGN_RIGHT = 4;

    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private int layoutId;
    private View anchor;
    private boolean focusAndOutsideEnable = true;
    private boolean outsideTouchable = true;
    private boolean backgroundDimEnable;
    private Drawable dimDrawable;

    /**
     * Sets the layout inflated as the popup's content.
     */
    protected abstract void onCreateContent();

    /**
     * Called once the content view is inflated.
     */
    protected abstract void onContentViewReady(View contentView, T popup);

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T setContext(Context context) {
        this.context = context;
        return self();
    }

    public Context getContext() {
        return context;
    }

    public T setContentView(int layoutId) {
        this.layoutId = layoutId;
        return self();
    }

    public T setFocusAndOutsideEnable(boolean enable) {
        this.focusAndOutsideEnable = enable;
        if (popupWindow != null) {
            applyTouchFlags();
        }
        return self();
    }

    public T setOutsideTouchable(boolean touchable) {
        this.outsideTouchable = touchable;
        if (popupWindow != null) {
            applyTouchFlags();
        }
        return self();
    }

    public T setBackgroundDimEnable(boolean enable) {
        this.backgroundDimEnable = enable;
        return self();
    }

    public T setAnchor(View anchor) {
        this.anchor = anchor;
        return self();
    }

    public View getAnchor() {
        return anchor;
    }

    /**
     * Creates the window and inflates the content. Calling it again keeps the first window.
     */
    public T build() {
        if (popupWindow != null) {
            return self();
        }
        if (context == null && anchor != null) {
            context = anchor.getContext();
        }
        onCreateContent();
        contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(this);
        applyTouchFlags();
        onContentViewReady(contentView, self());
        return self();
    }

    private void applyTouchFlags() {
        popupWindow.setFocusable(focusAndOutsideEnable);
        popupWindow.setOutsideTouchable(focusAndOutsideEnable && outsideTouchable);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public View getContentView() {
        return contentView;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Shows the popup at the given place next to the anchor, moved by x and y pixels.
     */
    public void show(View anchor, int yGravity, int xGravity, int x, int y) {
        if (popupWindow == null) {
            setAnchor(anchor).build();
        }
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int xOff;
        switch (xGravity) {
            case X_LEFT:
                xOff = -width;
                break;
            case X_RIGHT:
                xOff = anchor.getWidth();
                break;
            case X_ALIGN_LEFT:
                xOff = 0;
                break;
            case X_ALIGN_RIGHT:
                xOff = anchor.getWidth() - width;
                break;
            default:
                xOff = (anchor.getWidth() - width) / 2;
                break;
        }
        int yOff;
        switch (yGravity) {
            case Y_ABOVE:
                yOff = -(anchor.getHeight() + height);
                break;
            case Y_BELOW:
                yOff = 0;
                break;
            case Y_ALIGN_TOP:
                yOff = -anchor.getHeight();
                break;
            case Y_ALIGN_BOTTOM:
                yOff = -height;
                break;
            default:
                yOff = -(anchor.getHeight() + height) / 2;
                break;
        }
        if (backgroundDimEnable) {
            dimBackground(true);
        }
        popupWindow.showAsDropDown(anchor, xOff + x, yOff + y);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        dimBackground(false);
    }

    private void dimBackground(boolean dim) {
        if (!(context instanceof Activity)) {
            return;
        }
        ViewGroup root = (ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView();
        if (dim) {
            if (dimDrawable == null) {
                dimDrawable = new ColorDrawable(Color.BLACK);
                dimDrawable.setAlpha(128);
            }
            dimDrawable.setBounds(0, 0, root.getWidth(), root.getHeight());
            root.getOverlay().add(dimDrawable);
        } else if (dimDrawable != null) {
            root.getOverlay().remove(dimDrawable);
        }
    }
}
