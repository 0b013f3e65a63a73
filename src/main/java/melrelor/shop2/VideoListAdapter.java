/*
 * Lists a shop's videos as cards showing cover, view count and name, and opens the feed detail
 * page when a card is tapped. The adapter inflates one item layout per row into a VideoViewHolder.
 * On every bind it casts the item to ShopVideo and lets the holder fill its views and replace its
 * click listener.
 */
package melrelor.shop2;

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

public class VideoListAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder viewHolder, Object item, int position) {
        bindVideo(viewHolder, (AllVideoListResponse.ShopVideo) item, position);
    }

    protected void bindVideo(BaseViewHolder helper, final AllVideoListResponse.ShopVideo video, int position) {
        VideoViewHolder holder = (VideoViewHolder) helper;
        holder.bind(video);

    }

    static class VideoViewHolder extends BaseViewHolder {

        /**
         * Kept so the click listener can cover the whole card.
         */
        public View rootView;
        public WdImageView coverImage;
        public TextView viewCountText;
        public TextView nameText;

        public VideoViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            coverImage = rootView.findViewById(R.id.cover_img_url);
            viewCountText = rootView.findViewById(R.id.video_view_num);
            nameText = rootView.findViewById(R.id.video_name_tv);
        }

        public void bind(final AllVideoListResponse.ShopVideo video) {
            coverImage.load(video.coverUrl);
            // Shape follows the ratio WdImageUrl derives from the cover URL, with 1 as the
            // argument; a ratio of 1 gives a square cover.
            coverImage.setAspectRatio(WdImageUrl.from(video.coverUrl).getRatioInPath(1f));
            // The raw count is shown with no formatting, so 12000 appears as 12000.
            viewCountText.setText(String.valueOf(video.videoViewCount));
            nameText.setText(video.videoName);
            // Replaced on each bind so the listener captures the video currently shown.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<>();
                    map.put("url", video.videoUrl);
                    // Tracking records only the video URL, while the route below also receives the
                    // feed and author ids.
                    WDUT.commitClickEvent("shop_video", map);

                    HashMap<String, String> params = new NullMap<>();
                    params.put("feedId", video.feedId);
                    params.put("authorId", video.userId);
                    params.put("videoUrl", video.videoUrl);
                    // The holder has no context field, so the item view's context is used for
                    // navigation.
                    WDBRoute.navToFeedDetail(itemView.getContext(), params);
                }
            });

        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one layout whatever the view type.
        return new VideoViewHolder(getItemView(R.layout.wdb_shop_shop_video_item, parent));
    }
}
