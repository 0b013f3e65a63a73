/*
 * A pull-to-refresh header that shows a frame-by-frame loading image and fades it in and out as
 * the header is pulled and released. Construction inflates the layout into this view, caches its
 * image and the image's AnimationDrawable, and loads three view animations whose listeners receive
 * this view. The callbacks c, a, b and d show and start, reset and hide, hide and rewind, and
 * animate out the image. Position changes start the in or out animation only when the position
 * crosses the value from frame.h(). The refreshing flag, set by c and cleared by a, decides
 * whether the out animation runs.
 */
package com.fenvolin.qualator.buyer.view.recyclerview.loadingview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class WdbListHeaderLoadingView extends BaseRecycleHeadLoadingView {

    private AnimationDrawable animationDrawable;
    private Animation animIn, animOut, animOutTop;

    ImageView loadingView;
    /**
     * When true, pulling back under the threshold does not play animOutTop, so the image stays
     * while refreshing.
     */
    private boolean refreshing = false;

    // Never runs; only keeps a reference to Predicate in this class.
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public WdbListHeaderLoadingView(Context context) {
        super(context);
        initViews();
    }

    public WdbListHeaderLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WdbListHeaderLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // With this view as root, inflate attaches the layout here and returns this view, so the
        // lookup below searches this header.
        final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_loading_header, this);
        loadingView = (ImageView) rootView.findViewById(R.id.loading_view);
        // The image in the layout must hold an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) loadingView.getDrawable();
        animIn = AnimationUtils.loadAnimation(getContext(), R.anim.wd_loading_anim_in);
        animOut = AnimationUtils.loadAnimation(getContext(), R.anim.wd_loading_anim_out);
        animOutTop = AnimationUtils.loadAnimation(getContext(), R.anim.wd_loading_anim_out_top);
        // Must follow the loads above, since the listeners are attached to those animation
        // objects.
        initListeners();
    }

    private void initListeners() {
        animIn.setAnimationListener(new AnimInListener(this));
        animOut.setAnimationListener(new AnimOutListener(this));
        animOutTop.setAnimationListener(new AnimOutTopListener(this));
    }

    @Override
    public void a(PtrFrameLayout frame) {
        // Rewinds to the first frame and clears refreshing, so the next pull starts from a still
        // first frame.
        animationDrawable.selectDrawable(0);
        loadingView.setVisibility(View.INVISIBLE);
        refreshing = false;
    }

    @Override
    public void b(PtrFrameLayout frame) {
        loadingView.setVisibility(View.INVISIBLE);
        animationDrawable.selectDrawable(0);
    }

    @Override
    public void c(PtrFrameLayout frame) {
        loadingView.setVisibility(View.VISIBLE);
        animationDrawable.start();
        refreshing = true;
    }

    @Override
    public void d(PtrFrameLayout frame) {
        // Skips the out animation when the image is already hidden.
        if (loadingView.getVisibility() != View.INVISIBLE) {
            loadingView.startAnimation(animOut);
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        final int offset = frame.h();
        final int currentPos = ptrIndicator.k();
        final int lastPos = ptrIndicator.j();

        // Fires only on the step that crosses the threshold: with offset 100, last 90 and current
        // 110 the in animation starts once, and later moves from 110 to 120 do nothing.
        if ((currentPos > offset) && (lastPos <= offset)) {
            // 首次下拉出来
            loadingView.startAnimation(animIn);
            loadingView.setVisibility(View.VISIBLE);
            // Frames stay still while pulling; they start only in c.
            animationDrawable.stop();
        } else if ((currentPos < offset) && (lastPos >= offset)) {
            // 收回去
            if (!refreshing) {
                loadingView.startAnimation(animOutTop);
            }
        }
    }
}
