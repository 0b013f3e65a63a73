package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.search.R;

/**
 * One cover of a horizontal video strip, of a fixed size: the cover picture (person_feed_iv)
 * under a play mark.
 */
public class VideoItemView extends FrameLayout {

    public VideoItemView(Context context, int width, int height) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(width, height));
        LayoutInflater.from(context).inflate(R.layout.wdb_search_video_item, this, true);
    }
}
