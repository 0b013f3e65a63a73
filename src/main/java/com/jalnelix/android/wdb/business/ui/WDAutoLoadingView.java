/*
 * Shows a loading animation while more data loads. It inflates its layout into itself, binds a
 * DefaultLoadingAnimation to the progress image, and starts it at once during construction.
 * showLoading and dismissLoading then toggle the image's visibility and start or end the
 * animation.
 */
package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnelix.lib.pulltorefresh.base.loadview.DefaultLoadingAnimation;
import com.jalnelix.lib.pulltorefresh.base.loadview.ILoadingAnimation;

/**
 * 加载更多时显示加载动画的View
 */

public class WDAutoLoadingView extends LinearLayout{
    private LayoutInflater mInflater;
    private ILoadingAnimation animation;
    private ImageView loadingImg;

    public WDAutoLoadingView(Context context) {
        // A null AttributeSet just gives default attributes, so code-built and inflated instances
        // share one setup path.
        this(context, null);
    }

    public WDAutoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.wdb_ui_autoloading_view, this);
        this.setGravity(Gravity.CENTER);
        this.setOrientation(VERTICAL);
        loadingImg = findViewById(R.id.load_progress);
        animation = new DefaultLoadingAnimation(context);
        // Must run before showLoading, which starts the bound animation.
        animation.bind(loadingImg);
        showLoading();
    }

    public void showLoading(){
        loadingImg.setVisibility(View.VISIBLE);
        // Reset first, so each show starts the animation from the beginning.
        animation.reset();
        animation.start();
    }

    public void dismissLoading(){
        // GONE frees the image's space in the layout as well as hiding it.
        loadingImg.setVisibility(View.GONE);
        animation.end();
    }
}
