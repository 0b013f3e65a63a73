/*
 * Hosts a horizontal, non-scrolling strip of cover thumbnails under a CoverRectView selector, both
 * inflated from one layout. setCovers must be called first: it fills the strip and hands the time
 * range and listener to the selector. After that, setCurrentTime only moves the selector.
 */
package com.jalnelix.android.lib.media.video.ui.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.video.R;

import java.util.List;

public class CoverSelectView extends FrameLayout {
    private RecyclerView thumbList;
    private CoverThumbAdapter thumbAdapter;
    private CoverRectView coverRect;

    public CoverSelectView(Context context) {
        super(context);
        initView();
    }

    public CoverSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CoverSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdv_cover_select_view_new, this);
        thumbList = findViewById(R.id.cover_list);
        coverRect = findViewById(R.id.cover_rect_view);
    }

    /**
     * A null or empty list returns early, leaving the adapter, range and listener unset.
     */
    public void setCovers(List<Bitmap> covers, final OnCoverChangeListener listener, long startTime, long endTime, long current) {
        if (covers == null
                || covers.isEmpty()) {
            return;
        }
        /* Init list data */
        thumbAdapter = new CoverThumbAdapter(covers);
        thumbList.setAdapter(thumbAdapter);
        // A new layout manager is made on each call. It gives every thumbnail an equal share of
        // the list width, so five items in 500 px get 100 px each.
        CoverGridLayoutManager mLayoutManager = new CoverGridLayoutManager(getContext());
        thumbList.setLayoutManager(mLayoutManager);
        thumbAdapter.notifyDataSetChanged();

        coverRect.setRange(startTime, endTime, current, listener);
    }

    public void setCurrentTime(long time) {
        coverRect.setCurrentTime(time);
    }

    /**
     * Both callbacks receive an offset in milliseconds from the range start, as computed by
     * CoverRectView.
     */
    public interface OnCoverChangeListener {
        void onCoverSelected(long milliseconds);

        void onCoverScrolled(long milliseconds);
    }
}
