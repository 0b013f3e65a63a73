/*
 * Extends a tag card adapter with a parallax header. attachHeader wraps the caller's view in a
 * 154dp clipping layout, adds it as the header of a pull-to-refresh list and registers a scroll
 * listener. On each scroll the listener checks whether the topmost row holds the header; if it
 * does, the list's vertical scroll offset goes to applyParallax, otherwise the header height does.
 * applyParallax shifts the header down by 65% of the offset, extends its clip by the same amount
 * and reports a progress of at most 1 to an optional ParallaxListener. attachHeader must run
 * before applyParallax, which reads headerLayout.
 */
package com.jalnelix.android.wdb.buyertip.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import melrelor.utils.UiUtils;
import melrelor.buyertips.TagCardAdapter;

public class TipsParallaxRecyclerAdapter extends TagCardAdapter {
    private RecyclerView recyclerView;
    /**
     * Translating the header down by 65% of the scroll offset makes it move up at 35% of the
     * content's speed.
     */
    private float parallaxRatio = 0.65f;
    private ParallaxHeaderLayout headerLayout;
    private ParallaxListener parallaxListener;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public void applyParallax(float offset) {
        Log.e("off", offset + "");
        float transOffset = parallaxRatio * offset;
        // Only offsets smaller than the header height move it, so once it is scrolled past the
        // last translation stays; before Honeycomb setTranslationY does not exist, so a
        // zero-length fill-after animation holds the view at the offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && offset < headerLayout.getHeight()) {
            headerLayout.setTranslationY(transOffset);
        } else if (offset < headerLayout.getHeight()) {
            TranslateAnimation animation = new TranslateAnimation(0, 0, transOffset, transOffset);
            animation.setFillAfter(true);
            animation.setDuration(0);
            headerLayout.startAnimation(animation);
        }
        // Lets children draw the rounded shift below the layout's bottom; e.g. offset 100 gives 65
        // px.
        headerLayout.setClipExtra(Math.round(transOffset));
        if (null != parallaxListener) {
            float parallaxScale = 1;
            // The scale stays 1 when adapter position 0 has no holder, that is, when the header
            // row is not laid out.
            RecyclerView.ViewHolder headerViewHolder = recyclerView.findViewHolderForAdapterPosition(0);
            if (headerViewHolder != null) {
                // Reduces to offset divided by header height, capped at 1; e.g. offset 77 with a
                // 154 px header gives 0.5.
                parallaxScale = Math.min(1f, transOffset / (headerLayout.getHeight() * parallaxRatio));
            }
            parallaxListener.onParallaxScroll(parallaxScale, offset, headerLayout);
        }
    }

    public void attachHeader(View header, WdRecyclerView wdRecyclerView) {
        // Replaces any list stored by onAttachedToRecyclerView with the inner list of the
        // pull-to-refresh wrapper.
        this.recyclerView = wdRecyclerView.getContentView();
        headerLayout = new ParallaxHeaderLayout(header.getContext(), true);
        headerLayout.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        UiUtils.Density.dip2px(header.getContext(), 154.0f)));
        headerLayout.addView(header, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // The id lets the scroll listener find the header inside the topmost row.
        headerLayout.setId(R.id.wdb_buyer_tips_tag_head);
        wdRecyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (headerLayout != null) {
                    // When the top row is not the header, passing its height means no new
                    // translation is set, the clip extra becomes 65% of the height and the
                    // reported scale is 1.
                    View headerView = TipsParallaxRecyclerAdapter.this.recyclerView.getLayoutManager().getChildAt(0).findViewById(R.id.wdb_buyer_tips_tag_head);
                    applyParallax(headerView == headerLayout ? TipsParallaxRecyclerAdapter.this.recyclerView.computeVerticalScrollOffset() : headerLayout.getHeight());
                }
            }
        });
        wdRecyclerView.addHeaderView(headerLayout);
    }

    public void setParallaxListener(ParallaxListener parallaxListener) {
        this.parallaxListener = parallaxListener;
        // Reports a zero state at once, with whatever headerLayout holds at that moment, so the
        // listener can set up its views before any scroll.
        parallaxListener.onParallaxScroll(0, 0, headerLayout);
    }

    public interface ParallaxListener {
        void onParallaxScroll(float percentage, float offset, View hero);
    }

    static class ParallaxHeaderLayout extends RelativeLayout {
        private boolean clipEnabled;
        private int clipExtra;

        public ParallaxHeaderLayout(Context context, boolean enableClipping) {
            super(context);
            this.clipEnabled = enableClipping;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (clipEnabled) {
                // Limits children to the layout's bounds plus clipExtra pixels below.
                canvas.clipRect(new Rect(getLeft(), getTop(), getRight(), getBottom() + clipExtra));
            }
            super.dispatchDraw(canvas);
        }

        public void setClipExtra(int clipExtra) {
            this.clipExtra = clipExtra;
            // Redraws so dispatchDraw applies the new clip.
            invalidate();
        }
    }
}
