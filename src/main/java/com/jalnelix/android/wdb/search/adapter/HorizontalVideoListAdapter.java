/*
 * Horizontal strip of video thumbnails for one author. setVideoList stores the list with the
 * author's userId, an optional tag and the item size, then refreshes. Each VideoViewHolder shows
 * the GIF preview if there is one, or else the still picture. A click reports an
 * "author_video_click" event and opens the feed detail page for that video's feed.
 */
package com.jalnelix.android.wdb.search.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.VideoItemView;
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HorizontalVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<CommonFeedModel.VideoListBean> videos = new ArrayList<>();
    private String userId;
    private String tag;
    private int itemWidth;
    private int itemHeight;

    public void setVideoList(List<CommonFeedModel.VideoListBean> videoList, String userId, String tag, int itemWidth, int itemHeight) {
        // A null or empty list returns before anything is stored, so the previous videos, userId,
        // tag and size remain in use.
        if (videoList == null || videoList.size() == 0)
            return;
        this.userId = userId;
        this.tag = tag;
        // The size applies only to holders created after this call; holders already created keep
        // the size their VideoItemView was built with.
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
        this.videos.clear();
        this.videos.addAll(videoList);
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // userId is copied into the holder when it is created and again on each bind. tag, by contrast, is read from the
        // adapter at click time.
        return new VideoViewHolder(new VideoItemView(parent.getContext(), this.itemWidth, this.itemHeight), this.userId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bind(this.videos.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder{

        private WdImageView imageView;
        /**
         * Refreshed on every bind and read by the click listener when it fires, so a recycled
         * holder reports the video it currently shows.
         */
        private String feedId;
        private String videoId;
        private String userId;

        public VideoViewHolder(View itemView, String userId) {
            super(itemView);
            this.userId = userId;
            imageView = itemView.findViewById(R.id.person_feed_iv);
        }

        public void bind(final CommonFeedModel.VideoListBean videoModel) {
            // A null model returns early, leaving the holder's earlier image, ids and click
            // listener in place.
            if (videoModel == null)
                return;
            this.feedId = videoModel.feedId;
            this.videoId = videoModel.vid;
            this.userId = HorizontalVideoListAdapter.this.userId;
            if (!TextUtils.isEmpty(videoModel.gifUrl)) {
                imageView.load(videoModel.gifUrl);
            } else {
                imageView.load(videoModel.pic);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a feed id or an author id a click does nothing: no event and no
                    // navigation.
                    if (TextUtils.isEmpty(feedId) || TextUtils.isEmpty(userId)) {
                        return;
                    }

                    NullMap<String, Object> map = new NullMap<>(5);
                    map.put("userId", userId);
                    map.put("feedId", feedId);
                    map.put("videoId", videoId);
                    // is_redV is "1" when the adapter has a non-empty tag, which is also sent as
                    // "tag", and "0" otherwise.
                    if (!TextUtils.isEmpty(tag)) {
                        map.put("tag", tag);
                        map.put("is_redV", "1");
                    } else {
                        map.put("is_redV", "0");
                    }
                    WDUT.trackClickEvent("author_video_click", map);

                    HashMap<String, String> paramsMap = new HashMap<String, String>(2);
                    paramsMap.put("feedId", String.valueOf(feedId));
                    // The detail page receives the feed id and the author's id under the key
                    // authorId.
                    paramsMap.put("authorId", userId);
                    WDBRoute.navToFeedDetail(v.getContext(), paramsMap);
                }
            });
        }
    }
}
