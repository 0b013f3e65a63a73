/*
 * Preview page for a GIF: after the first layout it pins the view's size to its measured
 * dimensions and then loads the asset URI. A tap asks the host BigViewPreviewActivity to call
 * setViewsVisible, and a finger drag fades the page and shrinks the GIF. reloadPage hides the
 * view, shows it again 500 ms later and repeats the layout-then-load step; onDestroy drops a
 * reload still pending.
 */
package com.jalnelix.android.lib.media.choose.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.ui.widget.FingerDragHelper;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class BigGifViewPreviewFragment extends BigPreViewFragment implements PageReloadListener {
    private FingerDragHelper dragHelper;
    private WdImageView gifView;
    /**
     * Bound to the main looper so the delayed reload runs on the UI thread; it is emptied in
     * onDestroy.
     */
    private final Handler reloadHandler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutId() {
        return R.layout.choose_fragment_big_gif_preview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dragHelper = view.findViewById(R.id.choose_finger_drag_layout);
        gifView = view.findViewById(R.id.choose_big_gif_item);

        // The measured size exists only after layout, and the listener removes itself first so
        // that setLayoutParams, which asks for another layout, does not run this load again.
        gifView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                gifView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams params = gifView.getLayoutParams();
                // The params take the measured pixel sizes, so later layouts keep the view at that
                // size.
                params.height = gifView.getMeasuredHeight();
                params.width = gifView.getMeasuredWidth();
                gifView.setLayoutParams(params);
                gifView.load(asset.getUri());
            }
        });

        gifView.setOnClickListener(v -> onGifClick(v));

        dragHelper.setOnAlphaChangeListener((event, distance) -> onDragAlpha(event, distance));
    }

    private void onGifClick(View view) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BigViewPreviewActivity) {
            ((BigViewPreviewActivity) activity).setViewsVisible();
        }
    }

    private void onDragAlpha(MotionEvent event, float distance) {
        // With a screen height of 2000 px, a drag of 500 px either way gives alpha 0.75, and drags
        // of 2000 px or more give zero or less; unlike the image page there is no NaN check.
        float alpha = 1 - (Math.abs(distance) / ScreenUtils.getPhoneHeight(getContext()));

        setPreviewAlpha(alpha);

        // Scale changes only while the GIF is shown, not while reloadPage has it hidden.
        if (gifView.getVisibility() == View.VISIBLE) {
            gifView.setScaleY(alpha);
            gifView.setScaleX(alpha);
        }
    }

    @Override
    public void reloadPage() {
        // GONE takes the view out of layout, so making it visible again brings a new measure
        // before the load.
        gifView.setVisibility(View.GONE);
        // The view stays hidden 500 ms before the reload starts.
        reloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gifView == null)  // 防空指针
                    return;
                gifView.setVisibility(View.VISIBLE);
                // Same one-shot pattern as in onViewCreated: remove the listener, pin the measured
                // size, then load.
                gifView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (gifView == null)  // 防空指针
                            return;
                        gifView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ViewGroup.LayoutParams params = gifView.getLayoutParams();
                        params.height = gifView.getMeasuredHeight();
                        params.width = gifView.getMeasuredWidth();
                        gifView.setLayoutParams(params);
                        gifView.load(asset.getUri());
                    }
                });
            }
        }, 500L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gifView != null) {
            gifView.destroyDrawingCache();
        }

        if (dragHelper != null) {
            dragHelper.destroyDrawingCache();
        }

        // Clears every pending callback and message on the reload handler, including a delayed
        // reload.
        reloadHandler.removeCallbacksAndMessages(null);
    }
}
