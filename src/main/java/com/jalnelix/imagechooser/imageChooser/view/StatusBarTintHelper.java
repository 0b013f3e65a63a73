package com.jalnelix.imagechooser.imageChooser.view;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the status bar of a chooser screen whose window lays out under a translucent status
 * bar: a view of the status bar's height is laid over the top of the window's decor and tinted.
 */
public class StatusBarTintHelper {

    private final Activity activity;
    private View tintView;
    private boolean enabled;

    public StatusBarTintHelper(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled && tintView == null) {
            tintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            params.gravity = Gravity.TOP;
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(tintView, params);
        }
        if (tintView != null) {
            tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintResource(int colorRes) {
        setStatusBarTintColor(activity.getResources().getColor(colorRes));
    }

    public void setStatusBarTintColor(int color) {
        if (tintView != null) {
            tintView.setBackgroundColor(color);
        }
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    private int getStatusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
