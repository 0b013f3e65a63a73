/*
 * Hosts a horizontal RecyclerView of frame bitmaps with a CoverRectView overlaid on it, both
 * inflated from one layout. setCoverFrames fills the strip through a ThumbnailAdapter and hands
 * the time range, the default time and the listener to the overlay, which then calls the listener
 * directly. OnCoverTimeListener separates times reported while dragging from the final selection.
 */
package com.jalnelix.android.lib.media.video.ui.cover.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.video.R;

import java.util.List;

import melrelor.thumbnail.ThumbnailAdapter;

/**
 * 封面选择view
 */

public class CoverSelectView extends FrameLayout {

    /**
     * Replaced by a new adapter on every setCoverFrames call with frames.
     */
    private ThumbnailAdapter adapter;

    private RecyclerView recyclerView;

    private CoverRectView rectView;

    public CoverSelectView(Context context) {
        super(context);
        initChildViews();
    }

    public CoverSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildViews();
    }

    public CoverSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChildViews();
    }

    /**
     * The layout must contain cover_list and cover_rect_view, since both are looked up immediately
     * after inflation.
     */
    private void initChildViews() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.wdv_cover_select_view, this);
        recyclerView = findViewById(R.id.cover_list);
        rectView = findViewById(R.id.cover_rect_view);
    }

    /**
     * 设置封面数据.
     *
     * @param frames      关键帧截图
     * @param listener    改变选择的时间监听
     * @param viewWidth   view宽
     * @param rangeStart  选择的片段开始时间
     * @param rangeEnd    选择的片段结束时间
     * @param defaultTime 默认时间
     */
    public void setCoverFrames(List<Bitmap> frames,
                               final OnCoverTimeListener listener, final float viewWidth, long rangeStart,
                               long rangeEnd, long defaultTime) {
        // With null or empty frames nothing changes, and the overlay never receives a range or
        // listener, so no time callbacks are sent.
        if (frames != null && !frames.isEmpty()) {
            // Each frame gets an equal share of the given width, e.g. 1080 px over 10 frames gives
            // 108 px per frame, so the strip spans viewWidth.
            float width = viewWidth / frames.size();
            float height = getContext().getResources()
                    .getDimension(R.dimen.wdv_video_cover_image_height);
            adapter = new ThumbnailAdapter(frames, width, height);
            recyclerView.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter.notifyDataSetChanged();
            // The overlay is configured last; its positioning and default-time callback run on its
            // own delayed posts.
            rectView.setTimeRange(rangeStart, rangeEnd, defaultTime, listener);
        }
    }

    //选择回调
    public interface OnCoverTimeListener {
        //拖动过程中回调
        void onTimeChanging(long time);

        //选择完成
        void onTimeSelected(long time);
    }
}
