/*
 * Lists shop videos in a single-type recycler list, each row showing a cover image, a view count
 * and a name. Every holder is built from one layout. Binding sets the views and attaches a click
 * listener that logs a click event and then opens the feed detail screen for that video.
 */
package com.jalnelix.android.wdb.shop.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.response.AllVideoListResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;
import java.util.Map;

public class AllShopVideoAdapter extends BaseQuickAdapter<AllVideoListResponse.ShopVideo> {
    @Override
    protected void convert(BaseViewHolder holder, AllVideoListResponse.ShopVideo item, int position) {
        bindVideo(holder, item, position);
    }

    /**
     * Delegates so subclasses can override binding; the cast holds because onCreateDefViewHolder
     * only ever builds ShopVideoHolder.
     */
    protected void bindVideo(BaseViewHolder holder, AllVideoListResponse.ShopVideo item, int position) {
        ShopVideoHolder videoHolder = (ShopVideoHolder) holder;
        videoHolder.bind(item);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Ignores viewType, since this list has one row kind.
        return new ShopVideoHolder(getItemView(R.layout.wdb_shop_shop_video_item, parent));
    }

    static class ShopVideoHolder extends BaseViewHolder {
        public WdImageView coverImage;
        public TextView viewCountText;
        public TextView nameText;
        public View rootView;

        public ShopVideoHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.coverImage = itemView.findViewById(R.id.cover_img_url);
            this.viewCountText = itemView.findViewById(R.id.video_view_num);
            this.nameText = itemView.findViewById(R.id.video_name_tv);
        }


        public void bind(final AllVideoListResponse.ShopVideo video) {
            this.coverImage.load(video.coverUrl);
            // The aspect ratio is read from the cover URL's path with 1.0f passed in, so the image
            // keeps its proportions before it finishes loading.
            this.coverImage.setAspectRatio(WdImageUrl.from(video.coverUrl).getRatioInPath(1.0f));
            // The count is shown as a plain number string, with no abbreviation.
            this.viewCountText.setText(String.valueOf(video.videoViewCount));
            this.nameText.setText(video.videoName);
            // The listener is replaced on each bind, so a recycled row always opens the video it
            // currently shows; video is final so the anonymous class can capture it.
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<>();
                    map.put("url", video.videoUrl);
                    // The tracking event is committed before navigation, and it carries only the
                    // video URL.
                    WDUT.commitClickEvent("shop_video", map);

                    // The route parameters use NullMap rather than a plain HashMap; userId is sent
                    // under the key authorId.
                    HashMap<String, String> param = new NullMap<>();
                    param.put("feedId", video.feedId);
                    param.put("authorId", video.userId);
                    param.put("videoUrl", video.videoUrl);
                    WDBRoute.navToFeedDetail(itemView.getContext(), param);
                }
            });
        }
    }

}
