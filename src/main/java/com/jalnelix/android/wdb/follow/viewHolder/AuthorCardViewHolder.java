/*
 * Renders an author card: a follow button plus a horizontal strip of that author's feeds, where
 * each feed is a video or an image/text post. Dragging the strip past its edge opens the author's
 * profile. bind() stores the author and relation beans, refills the inner adapter and sets the
 * follow button's state. The listeners created in the constructor read those fields only when
 * events fire, so bind must run before any click, follow or bounce callback. The profile link, the
 * whole-card click and a long enough edge drag all end in routeToProfile, which builds a
 * seller_profile route from authorInfo.authorId.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.collect.CommonCollectBtn;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFeedContent;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.model.FeedVideoBeanVap;
import com.jalnelix.android.wdb.follow.model.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.VapFeedFlowPicInfo;
import com.fenvolin.qualator.buyer.model.feed.VapFeedShopInfoBean;
import com.jalnelix.android.wdb.follow.model.VapFeedUserInfo;
import com.fenvolin.qualator.buyer.model.feed.VapFlowFeedBean;
import com.jalnelix.android.wdb.follow.util.FeedCardUtil;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.search.view.InterruptRecyclerView;
import com.jalnelix.android.wdb.search.view.ReBoundLayout;
import com.jalnelix.android.wdb.follow.view.rebound.ValueListener;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卡片作者信息
 */

public class AuthorCardViewHolder extends BaseViewHolder {
    private final FeedAdapter adapter;
    private final InterruptRecyclerView recyclerView;
    private final CommonCollectBtn followBtn;
    private final ReBoundLayout reBoundLayout;
    private VapFeedShopInfoBean authorInfo;//作者信息
    private final View leftFlipTip; // 左滑到个人主页时的提示
    private VapFeedUserInfo currentUserInfo;//当前用户关系信息
    /**
     * Copied from bind on every bind. It starts false, so the drag tip stays inert until a bind
     * enables it.
     */
    private boolean bounceEnabled = false; // bounce callbacks are ignored while false

    /**
     * Both callbacks read authorInfo, which bind sets. onServerCallback also writes the confirmed
     * state back into currentUserInfo, so a later rebind of the same bean shows the new state.
     */
    private final CommonCollectBtn.CollectStatusListener collectStatusListener = new CommonCollectBtn.CollectStatusListener() {
        @Override
        public void onUiCallback(String status, boolean isCollectedOrFollowed) {
            Map<String, Object> kv = new NullMap<>(3);
            kv.put("userId", authorInfo.authorId);
            kv.put("actionName", "go_follow");
            kv.put("followType", isCollectedOrFollowed ? "1" : "0");// 1 是关注，0是取消关注
            WDUT.trackClickEvent("authorInformationFollow", kv);
        }

        @Override
        public void onServerCallback(String status, boolean isCollectedOrFollowed) {
            // Both relation flags get the same value because bind reads isCollected() for shop
            // cards and isFollowUser() for other cards. Updating only one would leave the other
            // card type stale.
            currentUserInfo.followUser = isCollectedOrFollowed;
            currentUserInfo.isCollectShop = isCollectedOrFollowed ? 1 : 0;
            WDMessager.getInstance().post("shop_collect_from_Shop", FeedCardUtil.buildSyveVanEvent(authorInfo.shopId, isCollectedOrFollowed));
        }
    };

    public AuthorCardViewHolder(View itemView, final ViewGroup viewGroup) {
        super(itemView);
        recyclerView = itemView.findViewById(R.id.author_card_person_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Connects the horizontal list's touch-interception helper to the outer container passed
        // to the constructor.
        recyclerView.getRollViewInterruptHelper().setInterruptParent(viewGroup);
        recyclerView.getRollViewInterruptHelper().setInterruptRatio(0.9f);
        adapter = new FeedAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        followBtn = itemView.findViewById(R.id.author_card_follow);
        leftFlipTip = itemView.findViewById(R.id.left_flip_tip);
        reBoundLayout = itemView.findViewById(R.id.author_card_rebound);
        reBoundLayout.setNeedReset(true);
        reBoundLayout.setOnBounceDistanceChangeListener(new ValueListener() {
            @Override
            public void onValueChanged(int value, int edge) {
                if(!bounceEnabled){return;}
                // Only edge 1 drives the tip. Bounce values reported for any other edge are
                // ignored.
                if (edge == 1) {
                    // Up to 54dp the tip slides in by translation alone. At density 2, 50dp is
                    // 100px, so a 40px drag sets translationX to 100 - 40 = 60px. A 100px drag
                    // brings it to 0, and 108px gives -8px.
                    if (value <= AppUtil.DensityUtil.dip2px(itemView.getContext(), 54)) {
                        leftFlipTip.setVisibility(View.VISIBLE);
                        leftFlipTip.setTranslationX(AppUtil.DensityUtil.dip2px(itemView.getContext(), 50) - value);
                    } else {
                        leftFlipTip.setVisibility(View.VISIBLE);
                        // Past 54dp the tip widens to the drag distance, and right padding of
                        // value minus 54dp takes up the extra width. At density 2, a 130px drag
                        // gives a width of 130px and padding of 130 - 108 = 22px.
                        leftFlipTip.getLayoutParams().width = value;
                        leftFlipTip.setPadding(0, 0, value - AppUtil.DensityUtil.dip2px(itemView.getContext(), 54), 0);
                    }
                }
            }

            @Override
            public void onValueEnded(int value, int edge) {
                if(!bounceEnabled){return;}
                if (edge == 1) {
                    // Releasing at 75dp or more opens the profile, which is 150px at density 2.
                    // Shorter drags only reset the tip.
                    if (value >= AppUtil.DensityUtil.dip2px(itemView.getContext(), 75)) {
                        routeToProfile();
                    }
                    // The reset runs whether or not a route happened. It restores the initial
                    // offset, visibility, 54dp width and zero padding, so the next drag starts
                    // from a clean state.
                    leftFlipTip.setTranslationX(0);
                    leftFlipTip.setVisibility(View.GONE);
                    leftFlipTip.getLayoutParams().width = AppUtil.DensityUtil.dip2px(itemView.getContext(), 54);
                    leftFlipTip.setPadding(0, 0, 0, 0);
                }
            }
        });

        // This link logs a hisHomepage click before routing. The whole-card click below routes
        // without logging.
        itemView.findViewById(R.id.ta_homepage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> kv = new NullMap<>(1);
                kv.put("authorId", authorInfo.authorId);
                WDUT.trackClickEvent("hisHomepage", kv);
                routeToProfile();
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeToProfile();
            }
        });
    }

    /**
     * Reads authorInfo, so it needs a prior bind with a non-null author.
     */
    private void routeToProfile() {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("userId", authorInfo.authorId);
        String routeUrl = RouteUtils.getRouteURL("seller_profile", params);
        RouteUtils.route(itemView.getContext(), routeUrl);
    }

    /**
     * A null bean is ignored and the previous content stays. authorInfo and currentUserInfo must
     * be non-null. A null or empty feeds list empties the strip.
     */
    public void bind(BaseFollowCardFeedBean mBaseFollowCardFeedBean, List<BaseFollowCardFeedBean> feeds, boolean bounceEnabled) {
        if (mBaseFollowCardFeedBean == null) {
            return;
        }
        this.authorInfo = mBaseFollowCardFeedBean.authorInfo;
        this.currentUserInfo = mBaseFollowCardFeedBean.currentUserInfo;
        this.bounceEnabled = bounceEnabled;
        // The adapter copies the list into its own, so later changes to the caller's list do not
        // reach the strip until the next bind.
        adapter.setFeeds(feeds);
        // The listener and user id are reset on each bind because the holder is reused for
        // different authors. Shop cards show collect state and other cards show follow state.
        followBtn.setUserId(authorInfo.authorId)
                .setCollectStatusListener(collectStatusListener)
                .setStatus(mBaseFollowCardFeedBean.isShopCard() ? currentUserInfo.isCollected() : currentUserInfo.isFollowUser());
    }

    /**
     * Owns a private copy of the feeds. Each setFeeds call replaces the whole copy and rebinds
     * every row.
     */
    private class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<BaseFollowCardFeedBean> feeds = new ArrayList<>();

        public void setFeeds(List<BaseFollowCardFeedBean> feeds) {
            this.feeds.clear();
            if (feeds != null) {
                this.feeds.addAll(feeds);
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_follow_vh_dync_content_person_feed, null, false);
            return new FeedViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only FeedViewHolder instances are created, so this check always passes for holders
            // made by this adapter.
            if (holder instanceof FeedViewHolder) {
                ((FeedViewHolder) holder).bindFeed(feeds.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return feeds.size();
        }
    }

    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first item gets 15dp left and 5dp right, the last item gets 5dp left and 15dp
            // right, and middle items get 5dp on each side. Neighbours therefore sit 10dp apart,
            // with 15dp at the strip ends. With a single item the position-0 branch wins, so its
            // right inset is only 5dp.
            int left = AppUtil.DensityUtil.dip2px(view.getContext(), 15f);
            int regularSpacing = AppUtil.DensityUtil.dip2px(view.getContext(), 5f);
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.set(left, 0, regularSpacing, 0);
            } else if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.set(regularSpacing, 0, left, 0);
            } else {
                outRect.set(regularSpacing, 0, regularSpacing, 0);
            }
        }
    }

    /**
     * Keeps the ids and URLs from its last bindFeed so the click handler can build the detail
     * route without the bean.
     */
    private class FeedViewHolder extends RecyclerView.ViewHolder {

        private final WdImageView imageView;
        private final TextView watchCountView;
        private final TextView descView;
        private String authorId;
        private long feedId;
        private String videoUrl;
        private String videoId;

        public FeedViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.person_feed_iv);
            watchCountView = itemView.findViewById(R.id.person_feed_watch_tv);
            descView = itemView.findViewById(R.id.person_feed_desc_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does nothing until a bind has set a non-zero feedId and a
                    // non-empty authorId.
                    if (feedId == 0 || TextUtils.isEmpty(authorId)) {
                        return;
                    }
                    Map<String, Object> kv = new NullMap<>(5);
                    kv.put("authorId", authorId);
                    kv.put("feedId", feedId);
                    kv.put("videoId", videoId);
                    WDUT.trackClickEvent("more_works", kv);
                    // feedId is passed as a string. For image/text feeds videoUrl is null, because
                    // bindFeed clears it.
                    HashMap<String, String> kv1 = new HashMap<>(3);
                    kv1.put("feedId", String.valueOf(feedId));
                    kv1.put("authorId", authorId);
                    kv1.put("videoUrl", videoUrl);
                    WDBRoute.navToFeedDetail(v.getContext(), kv1);
                }
            });
        }

        public void bindFeed(BaseFollowCardFeedBean feed) {
            if (feed == null) {
                return;
            }
            // feed.authorInfo and getFeed() are dereferenced directly, so both must be non-null.
            this.authorId = feed.authorInfo.authorId;
            this.feedId = feed.getFeed().feedId;
            final int frontType = feed.frontType;
            // 61: video feed, 0: image/text feed
            if (frontType == 61) {
                itemView.findViewById(R.id.person_feed_play_iv).setVisibility(View.VISIBLE);
                // The casts assume the bean's runtime class matches its frontType.
                imageView.load(((FeedVideoBeanVap) feed).feed.thumbnail);
                videoId = ((FeedVideoBeanVap) feed).feed.videoId;
                videoUrl = ((FeedVideoBeanVap) feed).feed.url;
            } else if (frontType == 0) {
                itemView.findViewById(R.id.person_feed_play_iv).setVisibility(View.GONE);
                // Clearing the video fields keeps a recycled holder from sending the previous
                // video's id and URL when an image feed is tapped.
                videoId = null;
                videoUrl = null;
                List<VapFeedFlowPicInfo> feedImg = ((VapFlowFeedBean) ((ReferenceFeedFlowBeanVap) feed).feed).feedImg;
                // Only the first picture is shown. With no pictures the image view is not
                // reloaded.
                if (feedImg != null && feedImg.size() > 0) {
                    imageView.load(feedImg.get(0).url);
                }
            }
            if (!TextUtils.isEmpty((((BaseFeedContent) feed.feed).feedContent))) {
                descView.setText(((BaseFeedContent) feed.feed).feedContent);
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setText("");
                descView.setVisibility(View.GONE);
            }
            // A zero view count hides the label. Any other value, negative included, is shown
            // through formatCount.
            if (feed.getFeed().viewCount == 0) {
                watchCountView.setVisibility(View.GONE);
            } else {
                watchCountView.setText(FollowCommonUtil.formatCount(feed.getFeed().viewCount));
                watchCountView.setVisibility(View.VISIBLE);
            }
        }
    }
}
