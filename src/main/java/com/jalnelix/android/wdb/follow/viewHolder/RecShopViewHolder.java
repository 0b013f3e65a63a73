/*
 * Binds a recommended-shop feed card: a shop header with logo, name, recommend reason, location
 * and follow button, above a grid of up to nine commodity pictures. bindViews finds the views once
 * and wires the ad close button. bindItem stores the feed callback and position, then fills the
 * grid through bindTopItems and the header through bindShopInfo. Tapping the header opens shop
 * detail and tapping a picture opens goods detail, each committing a click event before routing.
 * The follow button tracks follow and unfollow clicks and writes the new state back into the bound
 * bean.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.model.FollowRecShopsBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackUtil;
import com.jalnelix.android.wdb.follow.view.FollowMessageCollectBtn;
import com.jalnelix.android.wdb.follow.view.FollowPicItem;
import com.jalnelix.android.wdb.follow.view.FollowWeiShopUpdateDiscountView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.feed.FeedCallback;

import java.util.Map;

public class RecShopViewHolder extends BaseFeedViewHolder<FollowRecShopsBean> {

    /**
     * Taken from the item view once in the constructor; used for the screen width and the goods
     * detail route.
     */
    private final Context context;
    /**
     * bindTopItems indexes picItems by PIC_IDS positions, so the picItems array sized by MAX_PICS
     * needs at least as many entries as PIC_IDS has ids.
     */
    private static final int MAX_PICS = 9;
    private FollowPicItem[] picItems;
    private static final int[] PIC_IDS = new int[]{
            R.id.wdb_item_one,
            R.id.wdb_item_two,
            R.id.wdb_item_three,
            R.id.wdb_item_four,
            R.id.wdb_item_five,
            R.id.wdb_item_six,
            R.id.wdb_item_seven,
            R.id.wdb_item_eight,
            R.id.wdb_item_nine
    };

    private WdImageView specialLogoView; // 特殊logo，放在头像处
    private FollowWeiShopUpdateDiscountView discountView; // 九宫格图片

    private WdImageView avatarView; // 头像
    private TextView nameView; // 用户名
    private TextView timeView; // 推荐理由
    private FollowMessageCollectBtn collectBtn; //收藏按钮
    private View userInfoLayout;

    private TextView locationView; //店铺位置
    /**
     * Set in bindItem so that the close button, wired once in bindViews, removes the item through
     * the callback of the latest bind that passed the null check; until such a bind, a close click
     * does nothing.
     */
    private FeedCallback callback;

    private View adCloseView;

    public RecShopViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    @Override
    public void bindViews(View view) {
        picItems = new FollowPicItem[MAX_PICS];

        specialLogoView = view.findViewById(R.id.icon_tag);

        discountView = view.findViewById(R.id.wdb_shop_commodity_pic_area);

        avatarView = view.findViewById(R.id.avatar_icon);
        nameView = view.findViewById(R.id.user_name);
        timeView = view.findViewById(R.id.publish_time);
        collectBtn = view.findViewById(R.id.wdb_dynamic_message_shop_collect);
        // Follow clicks show no toast and ask for no confirmation.
        collectBtn.setShowToast(false).setShowConfirmDialog(false);

        userInfoLayout = view.findViewById(R.id.user_info_layout);

        locationView = view.findViewById(R.id.wdb_location);

        for (int i = 0; i < picItems.length && i < PIC_IDS.length; i++) {
            picItems[i] = (FollowPicItem) view.findViewById(PIC_IDS[i]);
        }

        adCloseView = view.findViewById(R.id.ad_close);
        adCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null) {
                    return;
                }
                NullMap<String, String> params = FeedTrackUtil.getTrackParams(data);
                // adsk is dropped from the tracking params before the close event is sent, and the
                // removal uses the position of the currently bound data.
                params.remove("adsk");
                WDUT.commitClickEvent("adfeed_close", params);
                callback.onItemRemoved(data.getPosition());
            }
        });

    }

    @Override
    public void bindItem(final int position, View nullView, ViewGroup parent, final FollowRecShopsBean bean, FeedCallback callback) {
        super.bindItem(position, nullView, parent, bean, callback);
        // A null bean or feed returns before the callback, position or any view is updated, so the
        // views keep what an earlier bind put there.
        if (bean == null || bean.feed == null) {
            return;
        }
        this.callback = callback;
        setPosition(position);
        bindTopItems(bean.feed, bean);

        bindShopInfo(bean);
    }

    private void bindTopItems(FollowRecShopsBean.FollowShopFeed feed, final FollowRecShopsBean bean) {
        if (feed == null || feed.topItems == null || feed.topItems.isEmpty()) {
            discountView.setVisibility(View.GONE);
            return;
        }
        if (discountView.getVisibility() == View.GONE) {
            discountView.setVisibility(View.VISIBLE);
        }
        discountView.setVisibility(View.VISIBLE);

        discountView.setGap(3);

        // Caps the grid at nine pictures, and the capped count picks the layout: e.g. 12 items
        // become 9 with DISCOUNT_MULTI, while exactly 4 items use FOUR_GLORY.
        int size = feed.topItems.size();
        if (size > PIC_IDS.length) {
            size = PIC_IDS.length;
        }
        discountView.setSize(size);

        FollowWeiShopUpdateDiscountView.Policy policy = FollowWeiShopUpdateDiscountView.Policy.DISCOUNT_MULTI;
        if (size == 4) {
            policy = FollowWeiShopUpdateDiscountView.Policy.FOUR_GLORY;
        }
        discountView.setPolicy(policy, false);

        int loop = PIC_IDS.length;
        // Runs over all nine slots so any slot beyond size, left visible by an earlier and larger
        // bind, is hidden.
        for (int i = 0; i < loop; i++) {
            if (i < size) {
                final FollowCommodityBean commodity = feed.topItems.get(i);
                // A null commodity hides its slot and drops the listener an earlier bind set.
                if (commodity == null) {
                    picItems[i].setOnClickListener(null);
                    picItems[i].setVisibility(View.GONE);
                    continue;
                }

                // bindCommodity receives the slot index along with the commodity; the final
                // itemIndex copy lets the click listener pass that same index to openGoodsDetail
                // as the tracked position.
                picItems[i].bindCommodity(commodity, i, false);

                final int itemIndex = i;
                picItems[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openGoodsDetail(bean, commodity, itemIndex);
                    }
                });
                picItems[i].setVisibility(View.VISIBLE);
            } else {
                picItems[i].setVisibility(View.GONE);
            }
        }
    }

    private void bindShopInfo(final FollowRecShopsBean bean) {
        if (bean.feed == null) {
            avatarView.setOnClickListener(null);
            avatarView.setImageDrawable(null);
            nameView.setText("");
            return;
        }

        nameView.setText(bean.feed.shopName);
        // Limits the shop name to half the screen width, rounded, e.g. 540 px on a 1080 px wide
        // screen.
        nameView.setMaxWidth(Math.round(AppUtil.getScreenWidth(context) * 0.5f));

        // The whole user info area opens shop detail, not just the avatar; the listener is
        // replaced on each bind so it holds the current bean.
        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShopDetail(bean);
            }
        });

        // The special logo sits at the avatar position and is shown only when the feed supplies
        // one, otherwise hidden.
        if (!TextUtils.isEmpty(bean.feed.shopSpecialLogo)) {
            specialLogoView.setVisibility(View.VISIBLE);
            specialLogoView.showImgWithUri(bean.feed.shopSpecialLogo);
        } else {
            specialLogoView.setVisibility(View.GONE);
        }

        // An empty shop logo falls back to the default avatar drawable, so a recycled view never
        // keeps another shop's logo.
        if (!TextUtils.isEmpty(bean.feed.shopLogo)) {
            avatarView.load(bean.feed.shopLogo);
        } else {
            avatarView.load(R.drawable.wdb_follow_default_user_avatar);
        }
        avatarView.setVisibility(View.VISIBLE);

        // timeView shows the recommend reason, not a time, and is hidden when the reason is empty.
        if(TextUtils.isEmpty(bean.feed.recommendReason)){
            timeView.setVisibility(View.GONE);
        }else{
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(bean.feed.recommendReason);
        }

        if (bean.feed != null && !TextUtils.isEmpty(bean.feed.getShopLocation())) {
            locationView.setVisibility(View.VISIBLE);
            // The location is prefixed with 来自 and the view is hidden when no location is given.
            locationView.setText("来自" + bean.feed.getShopLocation());
        } else {
            locationView.setVisibility(View.GONE);
        }

        collectBtn.setVisibility(View.VISIBLE);
        collectBtn.bindData(new FollowMessageCollectBtn.CollectListener() {
            @Override
            public void onCollect(boolean isCollectShop) {
                // Writes the new follow state into the bean's currentUserInfo as 1 or 0; the
                // recitem_follow events in the two branches differ only in followType, 0 for
                // follow and 1 for unfollow.
                bean.currentUserInfo.isCollectShop = isCollectShop ? 1 : 0;
                if(isCollectShop){
                    // 关注
                    NullMap<String, String> syveVanTypeInfo = new NullMap<>();
                    syveVanTypeInfo.put("shopId", bean.feed.shopId);
                    syveVanTypeInfo.put("isSug", bean.getFollowRecommendUt());
                    syveVanTypeInfo.put("adsk", bean.adsk);
                    syveVanTypeInfo.put("positionIndex", getPositionKey());
                    syveVanTypeInfo.put("type", bean.frontType+"");
                    syveVanTypeInfo.put("followType",  "0");
                    WDUT.commitClickEvent("recitem_follow", syveVanTypeInfo);
                }else{
                    // 取消关注
                    NullMap<String, String> syveVanTypeInfo = new NullMap<>();
                    syveVanTypeInfo.put("shopId", bean.feed.shopId);
                    syveVanTypeInfo.put("isSug", bean.getFollowRecommendUt());
                    syveVanTypeInfo.put("adsk", bean.adsk);
                    syveVanTypeInfo.put("positionIndex", getPositionKey());
                    syveVanTypeInfo.put("type", bean.frontType+"");
                    syveVanTypeInfo.put("followType",  "1");
                    WDUT.commitClickEvent("recitem_follow", syveVanTypeInfo);
                }
            }

            // The outcome of the follow request is ignored here; only the click reported through
            // onCollect is tracked.
            @Override
            public void onCollectSuccess(boolean isCollectShop) {
            }

            @Override
            public void onCollectFail(boolean isCollectShop) {
            }
        }, FollowMessageCollectBtn.CollectTarget.create(bean.feed.shopId, bean.currentUserInfo.isCollected()));
    }


    // 店铺跳转
    private void openShopDetail(final FollowRecShopsBean bean) {

        // Sends a recitem_shop event with the card's spoor, adsk and actionId, then opens shop
        // detail with the application context; the type field is read from the bound data rather
        // than from bean.
        Map<String, String> shopIdInfo = new NullMap<String, String>();
        shopIdInfo.put("shopId", bean.feed.shopId);
        shopIdInfo.put("spoor", bean.spoor);
        shopIdInfo.put("adsk", bean.adsk);
        shopIdInfo.put("positionIndex", getPositionKey());
        shopIdInfo.put("from", String.valueOf(bean.sourceType));
        shopIdInfo.put("actionId", bean.actionId);
        shopIdInfo.put("type", ((FollowRecShopsBean) data).frontType+"");
        WDUT.commitClickEvent("recitem_shop", shopIdInfo);
        Map<String, String> shopParams = new NullMap<String, String>();
        shopParams.put("shop_id", bean.feed.shopId);
        shopParams.put("spoor", bean.spoor);
        shopParams.put("adsk", bean.adsk);
        shopParams.put("actionId", bean.actionId);
        WDBRoute.shopDetail(AppUtil.getAppContext(), shopParams);

    }

    // 商品跳转
    private void openGoodsDetail(final FollowRecShopsBean bean, final FollowCommodityBean commodity, int position) {
        // Uses the commodity's spoor, falling back to the card's when it is empty; the event
        // carries the commodity's adsk and the picture index, and the route adds isOfficialRec 1
        // and the card's actionId.
        String spoor = null;
        if (TextUtils.isEmpty(commodity.spoor)) {
            spoor = bean.spoor;
        } else {
            spoor = commodity.spoor;
        }
        Map<String, String> itemInfo = new NullMap<String, String>();
        itemInfo.put("shopId", bean.feed.shopId);
        itemInfo.put("itemId", commodity.itemId);
        itemInfo.put("spoor", spoor);
        itemInfo.put("positionIndex", getPositionKey());
        itemInfo.put("from", String.valueOf(bean.sourceType));
        itemInfo.put("index", String.valueOf(position));
        itemInfo.put("adsk", commodity.adsk);
        itemInfo.put("type", ((FollowRecShopsBean) data).frontType+"");
        WDUT.commitClickEvent("recitem_item", itemInfo);
        Map<String, String> shopParams = new NullMap<String, String>();

        shopParams.put("product_id", commodity.itemId);
        shopParams.put("spoor", spoor);
        shopParams.put("isOfficialRec", "1");
        shopParams.put("adsk", commodity.adsk);
        shopParams.put("actionId", bean.actionId);

        WDBRoute.goodsDetail(context, shopParams);
    }
}
