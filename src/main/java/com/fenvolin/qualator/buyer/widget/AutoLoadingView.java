/*
 * Vertical, centered LinearLayout that inflates its own layout and drives a default loading
 * animation on the progress image. The animation starts at construction. showLoading and
 * hideLoading then toggle the image's visibility together with starting or ending the animation.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.lib.pulltorefresh.base.loadview.DefaultLoadingAnimation;
import com.jalnelix.lib.pulltorefresh.base.loadview.ILoadingAnimation;

public class AutoLoadingView extends LinearLayout {
    private ImageView progressView;
    /**
     * Field initializers run after the super constructor, so getContext() is already set here.
     */
    private LayoutInflater inflater = LayoutInflater.from(getContext());
    private ILoadingAnimation loadingAnimation;
    public AutoLoadingView(Context context) {
        this(context,null);
    }

    public AutoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater.inflate(R.layout.wdb_autoloading_view,this);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        progressView = findViewById(R.id.load_progress);
        loadingAnimation = new DefaultLoadingAnimation(context);
        // The animation must be bound before showLoading, which resets and starts it.
        loadingAnimation.bind(progressView);
        showLoading();
    }

    public void showLoading(){
        progressView.setVisibility(View.VISIBLE);
        // Reset before start so every show runs the animation from its starting state.
        loadingAnimation.reset();
        loadingAnimation.start();
    }

    public void hideLoading(){
        progressView.setVisibility(View.GONE);
        loadingAnimation.end();
    }
}
