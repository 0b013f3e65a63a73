/*
 * Backs a horizontal RecyclerView of product cards for one feed video, all inflated from the same
 * item layout. The first and last positions get extra start or end margins, and every card is
 * 180dp wide when the list has more than one item, or 240dp otherwise. Each GoodsHolder fills its
 * views from an ItemInfoList and sets a click listener. On click, the listener logs a tracking
 * event and routes to the goods detail page, adding the video URL, cover and current playback
 * state when setData has supplied a feed bean.
 */
package melrelor.feed2;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.FeedVideoBean;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsAdapter extends RecyclerView.Adapter {
    /**
     * Chosen by getItemViewType from the position alone. createHolder uses the header and footer
     * types only to add an outer margin on the first or last card.
     */
    private int TYPE_HEADER = 1;
    private int TYPE_FOOTER = 2;
    private int TYPE_NORMAL = 0;

    /**
     * Set only through setData. It stays null until then, and in that case clicks skip tracking
     * and send only the product id.
     */
    private FeedVideoBean feedBean;
    /**
     * Grows only through addItems. Nothing here removes or replaces entries.
     */
    private List<FeedVideoBean.ItemInfoList> items = new ArrayList<>();

    private Fragment fragment;
    private VDPlayerView player;


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((GoodsHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Appends to the current list rather than replacing it, then redraws every row. A null list
     * makes addAll throw.
     */
    public void addItems(List<FeedVideoBean.ItemInfoList> itemInfoLists) {
        items.addAll(itemInfoLists);
        notifyDataSetChanged();
    }

    public void setData(FeedVideoBean data, Fragment fragment, VDPlayerView player) {
        this.feedBean = data;
        this.fragment = fragment;
        this.player = player;
    }

    public GoodsHolder createHolder(@NonNull ViewGroup parent, int type) {
        GoodsHolder holder = new GoodsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_homepage_vh_video_feed_item, parent, false));
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // A 15dp left margin on the first card and a 90dp right margin on the last card give the
        // strip its outer padding.
        if (type == TYPE_HEADER) {
            layoutParams.leftMargin = AppUtil.DensityUtil.dip2px(parent.getContext(), 15);
        } else if (type == TYPE_FOOTER) {
            layoutParams.rightMargin = AppUtil.DensityUtil.dip2px(parent.getContext(), 90);
        }
        // Width is fixed when the holder is created, from the item count at that moment. A lone
        // item is 240dp wide, and two or more items are 180dp each.
        if (items.size() > 1) {
            layoutParams.width = AppUtil.DensityUtil.dip2px(parent.getContext(), 180);
        } else {
            layoutParams.width = AppUtil.DensityUtil.dip2px(parent.getContext(), 240);
        }
        return holder;
    }

    public void bindHolder(GoodsHolder holder, int position) {
        final FeedVideoBean.ItemInfoList item = items.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so a single-item list yields only HEADER. For three items
        // the types are 0→HEADER, 1→NORMAL and 2→FOOTER.
        if (position == 0) return TYPE_HEADER;
        else if (position == items.size() - 1) return TYPE_FOOTER;
        else return TYPE_NORMAL;
    }

    public class GoodsHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private WdImageView imageView;
        private TextView priceView;
        private TextView buyCountView;

        /**
         * Updated on each bind, so the click listener always reads the id of the item currently
         * shown in this reused holder.
         */
        private String itemId;

        public GoodsHolder(View rootView) {
            super(rootView);

            nameView = rootView.findViewById(R.id.item_name_tv);
            imageView = rootView.findViewById(R.id.item_goods_iv);
            priceView =  rootView.findViewById(R.id.item_price);
            buyCountView = rootView.findViewById(R.id.item_buy_count);
        }

        void bind(FeedVideoBean.ItemInfoList item) {
            // A null item leaves the views showing whatever the previous bind put there.
            if (item == null) return;

            itemId = item.getItemId();
            imageView.load(item.getItemMainPic());
            nameView.setText(item.getItemName());
            // Prefixes the formatted price with the yuan sign, giving for example "¥12.50" for
            // "12.50".
            priceView.setText(String.format("¥%s", item.getItemPriceFormat()));
            AppUtil.setTypeface(Typeface.BOLD, priceView);
            // A zero buy count hides the line. Any other count is shown and the view made visible
            // again, since a recycled holder may have hidden it.
            if (item.getBuyCount() == 0) {
                buyCountView.setVisibility(View.GONE);
            } else {
                buyCountView.setText(String.format("TA买过%s次", item.getBuyCount()));
                buyCountView.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items without an id neither track nor navigate.
                    if (TextUtils.isEmpty(itemId)) {
                        return;
                    }
                    if (feedBean != null) {
                        Map<String, Object> map = new HashMap<>(4);
                        map.put("videoId", feedBean.getVideoId());
                        map.put("itemId", itemId);
                        map.put("spoor", feedBean.getSpoor());
                        map.put("feedId", feedBean.getFeedId());
                        WDUT.trackClickEvent("video_item", map);
                    }

                    // The product id is always sent. The video fields are added only when a feed
                    // bean exists, and the playback position is read at click time from the shared
                    // player.
                    Map<String, String> extraMap = new HashMap<>(4);
                    extraMap.put("product_id", itemId);
                    if (feedBean != null) {
                        extraMap.put("videoUrl", feedBean.getVideoUrl());
                        extraMap.put("community_video_url", feedBean.getVideoUrl());
                        extraMap.put("community_video_face_url", feedBean.getVideoCoverUrl());
                        extraMap.put("community_video_position", String.valueOf(player.getCurrentPosition()));
                        extraMap.put("community_video_play_state", player.isPlaying() ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
                    }
                    // Routes through the fragment when one was set, otherwise through the clicked
                    // view's context.
                    if (fragment != null) {
                        RouteUtils.route(fragment, RouteUtils.getRouteURL("goods_detail", extraMap), Integer.valueOf(9000));
                    } else {
                        RouteUtils.route(v.getContext(), RouteUtils.getRouteURL("goods_detail", extraMap));
                    }
                }
            });
        }
    }
}
