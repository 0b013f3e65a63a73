/*
 * Shows a feed card for one shop: the shop's avatar, name, flag, location and a follow button,
 * plus up to three recommended goods and a headline counting them. bindViews looks up the views
 * and installs the click and follow listeners once. bindItem then fills the views from the
 * holder's data field on each rebind, so every listener reads whichever bean is bound when it
 * fires. Tapping a goods slot either logs a click and routes to a buyer-tips page or hands off to
 * navigateToGoods. Tapping the user-info area goes through navigateToShop, and both paths log a
 * click event before routing.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.model.FeedAutoRecShopContent;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.view.FeedAutoRecItemView;
import com.jalnelix.android.wdb.follow.view.FollowMessageCollectBtn;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.feed.FeedCallback;

import java.util.List;
import java.util.Map;

public class FollowAutoRecShopViewHolder extends BaseFeedViewHolder<FollowAutoRecShopBean> {
    private WdImageView avatarView;
    private WdImageView shopFlagView;
    private TextView userNameView;
    private TextView locationView;
    private FollowMessageCollectBtn collectBtn;
    /**
     * Built once in bindViews and handed to the follow button again on every bindShopInfo call.
     */
    private FollowMessageCollectBtn.CollectListener collectListener;
    private TextView titleView;
    private View userInfoView;

    /**
     * Goods slot views, indexed in step with CONTENT_VIEW_IDS and with the feed's item list.
     */
    private FeedAutoRecItemView[] itemViews;

    /**
     * Must not exceed the length of CONTENT_VIEW_IDS, since bindViews and bindItems walk that
     * array and itemViews with the same counter up to this count.
     */
    private static final int ITEM_COUNT = 3;
    private static final int[] CONTENT_VIEW_IDS = new int[] {R.id.content_view1, R.id.content_view2, R.id.content_view3};

    public FollowAutoRecShopViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViews(View itemView) {
        // 找商品区域
        itemViews = new FeedAutoRecItemView[ITEM_COUNT];
        for (int i = 0; i < itemViews.length; i++) {
            itemViews[i] = (FeedAutoRecItemView) itemView.findViewById(CONTENT_VIEW_IDS[i]);
            // Copy of the slot index captured by the listener, so each slot knows which list entry
            // it stands for.
            final int finalI = i;
            itemViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads data at click time, not bind time, so a click before any bind or on a
                    // card without items does nothing.
                    if (FollowCommonUtil.isNull(data) || FollowCommonUtil.isNull(data.getFeed())
                            || FollowCommonUtil.isCollectionEmpty(data.getFeed().getFeedAutoItemInfoList())) {
                        return;
                    }
                    // There can be more slots than items; for example, with two items the third
                    // slot's click (finalI 2) stops here.
                    if (data.getFeed().getFeedAutoItemInfoList().size() <= finalI) {
                        return;
                    }
                    FeedAutoRecShopContent.FollowAutoRecItemBean followAutoRecItemBean = data.feed.getFeedAutoItemInfoList().get(finalI);
                    // Buyer-tip entries log the same feedcard_pic_item event as goods, but with
                    // the card-level adsk. They then route to the buyer_tips_feed page instead of
                    // goods detail.
                    if (followAutoRecItemBean.isBuyerTip()) {
                        Map<String, String> params = new NullMap<>();
                        params.put("shopId", data.authorInfo.shopId);
                        params.put("itemId", followAutoRecItemBean.getBaseItem().itemId);
                        params.put("spoor", data.spoor);
                        params.put("positionIndex", getPositionKey());
                        params.put("from", String.valueOf(data.sourceType));
                        params.put("index", String.valueOf(finalI));
                        params.put("adsk", data.adsk);
                        params.put("type",  "" + data.frontType);
                        WDUT.commitClickEvent("feedcard_pic_item", params);
                        // Route parameters are built apart from the tracking map; type is fixed at
                        // 1 and id is the entry's content id.
                        NullMap<String, String> tipParams = new NullMap<>(5);
                        tipParams.put("id", String.valueOf(followAutoRecItemBean.getContentId()));
                        tipParams.put("itemId", followAutoRecItemBean.getBaseItem().getItemId());
                        tipParams.put("type", "1");
                        tipParams.put("adsk", data.adsk);
                        tipParams.put("spoor", data.spoor);
                        RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("buyer_tips_feed", tipParams));
                    } else {
                        // Ordinary entries go to goods detail, which logs its own click event.
                        navigateToGoods(data.getFeed().getFeedAutoItemInfoList().get(finalI), finalI);
                    }
                }
            });
        }
        // 店铺区域
        shopFlagView = itemView.findViewById(R.id.icon_tag);
        avatarView = itemView.findViewById(R.id.avatar_icon);
        userNameView = itemView.findViewById(R.id.user_name);
        locationView = itemView.findViewById(R.id.wdb_location);
        titleView = itemView.findViewById(R.id.card_title);

        userInfoView = itemView.findViewById(R.id.user_info);
        // Tapping the shop header logs a click and opens the shop page for the bean bound at click
        // time.
        userInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToShop(data);
            }
        });

        collectBtn = itemView.findViewById(R.id.wdb_dynamic_message_shop_collect);
        // Configured once here; bindShopInfo only rebinds the button's target and listener.
        collectBtn.setCancelable(false).setShowToast(false);
        collectListener = new FollowMessageCollectBtn.CollectListener() {
            @Override
            public void onCollectChanged(boolean result) {
                // Stores 1 or 0 on the bound bean's user info before logging; followType in the
                // event is 0 when result is true and 1 when false.
                data.currentUserInfo.isCollectShop = result ? 1 : 0;
                Map<String, String> params = new NullMap<>();
                params.put("shopId", data.authorInfo.shopId);
                params.put("isSug", data.getFollowRecommendUt());
                params.put("adsk", data.adsk);
                params.put("positionIndex", getPositionKey());
                params.put("type",  "" + data.frontType);
                params.put("followType", result ? "0" : "1");
                WDUT.commitClickEvent("feedcard_follow", params);
            }

            // Failures and cancels change neither the bean nor tracking.
            @Override
            public void onCollectFailed(boolean result) {

            }

            @Override
            public void onCollectCanceled(boolean result) {

            }
        };
    }

    @Override
    public void bindItem(int position, View parent, ViewGroup parentGroup, FollowAutoRecShopBean item, FeedCallback listener) {
        // The base call comes first; both helpers below read the data field rather than the item
        // argument.
        super.bindItem(position, parent, parentGroup, item, listener);
        if (item == null) {
            return;
        }
        // Shop header first, then goods; each helper handles a missing feed on its own.
        bindShopInfo();
        bindItems();
    }

    private void bindShopInfo() {
        // Without a feed, the avatar and name are cleared, the flag, location and follow button are
        // hidden, and nothing else is bound.
        if (data.feed == null) {
            avatarView.setOnClickListener(null);
            avatarView.setImageDrawable(null);
            userNameView.setText("");
            shopFlagView.setVisibility(View.GONE);
            locationView.setVisibility(View.GONE);
            collectBtn.setVisibility(View.GONE);
            return;
        }

        // From here on, authorInfo and currentUserInfo are dereferenced without checks, so a bean
        // with a feed must carry both.
        userNameView.setText(data.authorInfo.authorName);
        // bind shop flag
        if (!TextUtils.isEmpty(data.authorInfo.shopFlagUrl)) {
            shopFlagView.setVisibility(View.VISIBLE);
            shopFlagView.showImgWithUri(data.authorInfo.shopFlagUrl);
        } else {
            shopFlagView.setVisibility(View.GONE);
        }
        // bind shop logo
        if (!TextUtils.isEmpty(data.authorInfo.authorLogo)) {
            // An empty logo URL falls back to the bundled default avatar rather than clearing the
            // view.
            avatarView.load(data.authorInfo.authorLogo);
        } else {
            avatarView.load(R.drawable.wdb_follow_default_user_avatar);
        }
        avatarView.setVisibility(View.VISIBLE);

        // bind shop location
        if (data.feed != null && !TextUtils.isEmpty(data.authorInfo.shopLocation)) {
            locationView.setVisibility(View.VISIBLE);
            // The location text is shown after the 来自 label.
            locationView.setText("来自" + data.authorInfo.shopLocation);
        } else {
            locationView.setVisibility(View.GONE);
        }

        // bind shop followed
        collectBtn.setVisibility(View.VISIBLE);
        // Rebinds the shared collectListener to this shop's id and current follow state.
        collectBtn.bindCollect(collectListener, FollowMessageCollectBtn.CollectTarget.create(data.authorInfo.shopId, data.currentUserInfo.isCollected()));
    }

    private void bindItems() {
        // Every slot and the title start hidden, so leftovers from a previous bean disappear when
        // the feed or its list is missing or empty.
        for (FeedAutoRecItemView view : itemViews) {
            view.setVisibility(View.GONE);
        }
        titleView.setVisibility(View.GONE);
        if (data.feed == null) {
            return;
        }
        List<FeedAutoRecShopContent.FollowAutoRecItemBean> recItemInfoList = data.feed.getFeedAutoItemInfoList();
        if (FollowCommonUtil.isCollectionEmpty(recItemInfoList)) {
            return;
        }
        // Only the first ITEM_COUNT entries are shown: a list of five fills all three slots, and
        // the title still counts five. The two booleans flag the first and last slot positions,
        // not the last item, so with two items neither shown slot is marked last.
        for (int i = 0; i < ITEM_COUNT; i++) {
            if (i >= recItemInfoList.size()) {
                itemViews[i].setVisibility(View.GONE);
            } else {
                itemViews[i].setVisibility(View.VISIBLE);
                itemViews[i].setData(recItemInfoList.get(i), i == 0, i == (ITEM_COUNT - 1));
            }
        }
        if (recItemInfoList.size() > 0) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // The prefix is eight characters long, so the span from 8 to 10 colors the two
            // characters right after it; with 3 items that is 3件.
            sb.append("您关注的店铺，有").append(String.valueOf(recItemInfoList.size())).append("件");
            sb.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.wdb_follow_red00)), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("商品获得好口碑");
            titleView.setText(sb);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Logs feedcard_shop and then opens shop detail. The route map uses the key shop_id where the
     * tracking map uses shopId, and type comes from the data field rather than the feed parameter.
     */
    private void navigateToShop(BaseFollowCardFeedBean<FeedAutoRecShopContent> feed) {
        Map<String, String> params = new NullMap<>();
        params.put("shopId", feed.authorInfo.shopId);
        params.put("spoor", feed.spoor);
        params.put("adsk", feed.adsk);
        params.put("positionIndex", getPositionKey());
        params.put("from", String.valueOf(feed.sourceType));
        params.put("actionId", feed.actionId);
        params.put("type",  "" + data.frontType);
        WDUT.commitClickEvent("feedcard_shop", params);

        Map<String, String> routeParams = new NullMap<>();
        routeParams.put("shop_id", feed.authorInfo.shopId);
        routeParams.put("spoor", feed.spoor);
        routeParams.put("adsk", feed.adsk);
        routeParams.put("actionId", feed.actionId);
        WDBRoute.shopDetail(AppUtil.getAppContext(), routeParams);
    }

    /**
     * Logs feedcard_pic_item and then opens goods detail for one recommended entry.
     */
    private void navigateToGoods(FeedAutoRecShopContent.FollowAutoRecItemBean item, int index) {
        FollowCommodityBean followCommodityBean = item.getBaseItem();

        // The entry's own spoor wins, and an empty one falls back to the card's spoor; the same
        // value goes to both tracking and routing.
        String spoor = TextUtils.isEmpty(followCommodityBean.spoor) ? data.spoor : followCommodityBean.spoor;

        Map<String, String> params = new NullMap<>();
        params.put("shopId", data.authorInfo.shopId);
        params.put("itemId", followCommodityBean.itemId);
        params.put("spoor", spoor);
        params.put("positionIndex", getPositionKey());
        params.put("from", String.valueOf(data.sourceType));
        params.put("index", String.valueOf(index));
        // adsk comes from the goods entry here, unlike the buyer-tip branch, which uses the card's
        // adsk.
        params.put("adsk", followCommodityBean.adsk);
        params.put("type",  "" + data.frontType);
        WDUT.commitClickEvent("feedcard_pic_item", params);

        // The route keys differ from the tracking keys: product_id instead of itemId, plus
        // isOfficialRec set to 1 and the card's actionId.
        Map<String, String> routeParams = new NullMap<>();
        routeParams.put("product_id", followCommodityBean.itemId);
        routeParams.put("spoor", spoor);
        routeParams.put("isOfficialRec", "1");
        routeParams.put("adsk", followCommodityBean.adsk);
        routeParams.put("actionId", data.actionId);
        WDBRoute.goodsDetail(AppUtil.getAppContext(), routeParams);
    }
}
