/*
 * Shows a row of video covers for one author, each item view sized by the width and height last
 * given to updateVideos. updateVideos copies the videos into the adapter's own list and stores
 * userId and tag, which holders read: userId on each bind, tag on each tap. Tapping a cover sends
 * a click event and then opens the feed detail page for that feed and author.
 */
package com.jalnelix.android.wdb.search.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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

public class VideoFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CommonFeedModel.VideoListBean> videos = new ArrayList<>();
    private String userId;

    private int itemWidth, itemHeight;
    /**
     * Read at click time, so a tap reports the tag from the latest successful updateVideos call.
     */
    private String tag;

    public void updateVideos(List<CommonFeedModel.VideoListBean> videos, String userId, String tag, int width, int height) {
        // A null or empty list returns early, keeping the previous videos, userId, tag and size.
        if (videos == null || videos.size() == 0) {
            return;
        }
        this.userId = userId;
        this.tag = tag;
        itemHeight = height;
        itemWidth = width;

        // Copies the elements into the owned list, so later changes to the caller's list do not
        // alter the rows.
        this.videos.clear();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder copies userId and the item size when it is created; binding later refreshes
        // userId but not the size.
        return new VideoViewHolder(new VideoItemView(parent.getContext(), itemWidth, itemHeight), userId);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bind(videos.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        private WdImageView imageView;

        private String feedId;
        private String vid;
        private String userId;

        public VideoViewHolder(View itemView, String userId) {
            super(itemView);
            this.userId = userId;
            imageView = itemView.findViewById(R.id.person_feed_iv);
        }

        public void bind(final CommonFeedModel.VideoListBean bean) {
            if (bean == null) {
                return;
            }
            feedId = bean.feedId;
            vid = bean.vid;
            userId = VideoFeedAdapter.this.userId;

            // The GIF preview is preferred; the static pic is loaded only when gifUrl is empty.
            if (!TextUtils.isEmpty(bean.gifUrl)) {
                imageView.load(bean.gifUrl);
            } else {
                imageView.load(bean.pic);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing unless the holder's last bind left a non-empty feedId and
                    // userId.
                    if (TextUtils.isEmpty(feedId) || TextUtils.isEmpty(userId)) {
                        return;
                    }

                    NullMap<String, Object> params = new NullMap<>(5);
                    params.put("userId", userId);
                    params.put("feedId", feedId);
                    params.put("videoId", vid);
                    // A non-empty tag adds the tag and sets is_redV to 1; otherwise is_redV is 0,
                    // e.g. a null tag gives userId, feedId, videoId and is_redV=0.
                    if (!TextUtils.isEmpty(tag)) {
                        params.put("tag", tag);
                        params.put("is_redV", "1");
                    } else {
                        params.put("is_redV", "0");
                    }
                    WDUT.trackClickEvent("author_video_click", params);

                    // Navigation gets only feedId and authorId; the video id goes to tracking but
                    // not to the detail page.
                    HashMap<String, String> paramsExt = new HashMap<>(2);
                    paramsExt.put("feedId", String.valueOf(feedId));
                    paramsExt.put("authorId", userId);
                    WDBRoute.navToFeedDetail(v.getContext(), paramsExt);
                }
            });

        }
    }


}
