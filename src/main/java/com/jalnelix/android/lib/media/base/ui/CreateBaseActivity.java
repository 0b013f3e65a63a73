/*
 * Base screen that removes the title bar and, through two overridable switches, makes the status
 * bar transparent or black. onCreate requests the no-title feature before super.onCreate, because
 * window features must be requested before content is set. Transparency takes precedence: while
 * isTransparentStatusBar is true, configStatusBarColor returns without touching the bar. Below API
 * 21 the colour comes from a strip view as tall as the status bar at the top of the content.
 */
package com.jalnelix.android.lib.media.base.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fenvolin.compat.permission.WDPermissionActivity;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;

/**
 * 拍摄基础界面
 *
 */
public abstract class CreateBaseActivity extends WDPermissionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        if (isTransparentStatusBar()) {
            transparentStatusBar(this);
        }

        if (isConfigBlackStatusBar()) {
            configStatusBarBlack();
        }
    }

    /**
     * Subclasses override this to get a black status bar after onCreate.
     */
    protected boolean isConfigBlackStatusBar() {
        return false;
    }

    /**
     * Subclasses override this for a transparent status bar; it also stops configStatusBarColor
     * from working.
     */
    protected boolean isTransparentStatusBar() {
        return false;
    }

    protected void configStatusBarBlack() {
        configStatusBarColor(Color.BLACK);
    }

    protected void configStatusBarColor(int color) {
        if (isTransparentStatusBar()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {    // 5.0及以上
            try {
                // The translucent flag has to be cleared for setStatusBarColor to show. Any
                // exception from these window calls is swallowed, so a failure leaves the bar
                // unchanged instead of crashing.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(color);
            } catch (Exception ignored) {
            }
        } else {
            // Sets the translucent flag directly on the window attributes. If the first content
            // child is as tall as the status bar, it is reused as the colour strip; otherwise a
            // new strip is added.
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            ViewGroup decor = findViewById(android.R.id.content);
            View decorChild = decor.getChildAt(0);
            // When the content has no children, decorChild is null and a new strip view is added.
            if (decorChild != null && decorChild.getMeasuredHeight() == ScreenUtils.getStatusBarHeight(this)) {
                decorChild.setBackgroundColor(color);
            } else {
                decorChild = new View(this);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ScreenUtils.getStatusBarHeight(this));
                decorChild.setBackgroundColor(color);
                decor.addView(decorChild, params);
            }
        }
    }

    @TargetApi(21)
    protected void transparentStatusBar(Activity activity) {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)){
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        View decor = activity.getWindow().getDecorView();
        // The layout fullscreen and stable flags let content draw under the now transparent status
        // bar.
        decor.setSystemUiVisibility(addFlags(decor.getSystemUiVisibility(),
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
    }

    private int addFlags(int base, int flags) {
        // Clearing and then setting the bits gives the same result as base | flags; e.g. base
        // 0b0100 and flags 0b0011 give 0b0111.
        return (base & ~flags) | (flags);
    }

}
