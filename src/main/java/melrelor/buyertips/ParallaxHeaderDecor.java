/*
 * Adds a parallax header to a WdRecyclerView list. attachHeader wraps the given view in a clipping
 * layout 154 dp tall, registers it as the list header, and installs a scroll listener that feeds
 * the scroll offset into applyOffset. applyOffset moves the header by 0.65 of the offset, shifts
 * its drawing clip by the same amount and reports progress to an optional listener. attachHeader
 * must run before any scroll or applyOffset call, since headerLayout is dereferenced there.
 */
package melrelor.buyertips;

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

import melrelor.buyertip.AppUtil2;

public class ParallaxHeaderDecor extends TagCardAdapter {

    /**
     * attachHeader replaces this with the WdRecyclerView's inner list, and applyOffset reads it to
     * check whether position 0 is bound.
     */
    private RecyclerView recyclerView;
    private ClipHeaderLayout headerLayout;
    private float parallaxRatio = 0.65f;
    private OnParallaxScrollListener parallaxListener;

    public ParallaxHeaderDecor() {

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public void applyOffset(float offset) {
        Log.e("off", offset + "");
        float translation = parallaxRatio * offset;
        // Only offsets smaller than the header height move the header; beyond that it keeps its
        // last translation. For example, a height of 462 px and an offset of 100 give a
        // translation of 65.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && offset < headerLayout.getHeight()) {
            headerLayout.setTranslationY(translation);
        } else if (offset < headerLayout.getHeight()) {
            // Before Honeycomb, setTranslationY is unavailable, so a zero-length
            // TranslateAnimation with fillAfter holds the header at the same shifted position.
            TranslateAnimation anim = new TranslateAnimation(0, 0, translation, translation);
            anim.setFillAfter(true);
            anim.setDuration(0);
            headerLayout.startAnimation(anim);
        }

        headerLayout.setClipOffset(Math.round(translation));

        if (parallaxListener != null) {
            float ratio = 1;
            // With the header 462 px high and a translation of 65, the ratio is 65 / 300.3 ≈ 0.22.
            // When position 0 has no bound holder, the ratio stays 1.
            if (recyclerView.findViewHolderForAdapterPosition(0) != null) {
                ratio = Math.min(1, translation / (headerLayout.getHeight() * parallaxRatio));
            }
            parallaxListener.onParallaxScroll(ratio, offset, headerLayout);
        }
    }

    public void attachHeader(View headerView, final WdRecyclerView contentView) {
        recyclerView = contentView.getContentView();
        headerLayout = new ClipHeaderLayout(headerView.getContext(), true);
        headerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtil2.DensityUtil.dpToPx(headerView.getContext(), 154.0F)));
        headerLayout.addView(headerView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        headerLayout.setId(R.id.wdb_buyer_tips_tag_head);
        contentView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (headerLayout != null) {
                    // Looks for the header id in the first laid-out child; findViewById also
                    // matches the child itself. A match means the header is on screen and the real
                    // scroll offset is used; otherwise the full height pins the header at its end
                    // state.
                    View v = ParallaxHeaderDecor.this.recyclerView.getLayoutManager().getChildAt(0);
                    v = v.findViewById(R.id.wdb_buyer_tips_tag_head);
                    if (v == headerLayout) {
                        applyOffset(ParallaxHeaderDecor.this.recyclerView.computeVerticalScrollOffset());
                    } else {
                        applyOffset(headerLayout.getHeight());
                    }
                }
            }
        });
        contentView.addHeaderView(headerLayout);
    }

    public void setParallaxListener(OnParallaxScrollListener parallaxListener) {
        this.parallaxListener = parallaxListener;
        // Calls the new listener at once with zero progress; headerLayout is still null here if
        // attachHeader has not run.
        this.parallaxListener.onParallaxScroll(0, 0, headerLayout);
    }

    public interface OnParallaxScrollListener {
        void onParallaxScroll(float percentage, float offset, View parallax);
    }

    /// sub class ///

    static class ClipHeaderLayout extends RelativeLayout {

        private boolean clipEnabled;
        private int clipOffset;

        public ClipHeaderLayout(Context context, boolean clipEnabled) {
            super(context);
            this.clipEnabled = clipEnabled;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (clipEnabled) {
                // The clip bottom is extended by clipOffset, the rounded translation set from
                // applyOffset.
                Rect rect = new Rect(getLeft(), getTop(),
                        getRight(), getBottom() + clipOffset);
                canvas.clipRect(rect);
            }

            super.dispatchDraw(canvas);
        }

        public void setClipOffset(int offset) {
            clipOffset = offset;
            invalidate();
        }
    }

}
