/*
 * Turns a list of SyveVanCard entries into rows of a followed-shop feed, picking each row's kind
 * from the card's getCollectCardType value. Type 101 inflates a title row, type 102 builds an
 * OtherShopRecView that binds groups of shops, and any other type gets an OtherSyveVanHolder.
 * bindCard binds only type 102 and types below 100. OtherSyveVanHolder fills in the shop logo,
 * name badge, fan count, location and up to four hot-sale products, and wires taps to open the
 * shop, a profile, a product or a video while recording tracking events. The suggestMode flag,
 * fixed at construction, changes which event names and parameters are sent.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.my.R;
import com.fenvolin.qualator.buyer.model.feed.CollectShopsBean;
import com.jalnelix.android.wdb.my.thor.model.collect.SyveVanCard;
import com.fenvolin.qualator.buyer.model.collectshop.SyveVanProduct;
import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.jalnelix.android.wdb.my.ui.view.DynamicMessageCollectBtn;
import com.jalnelix.android.wdb.im.ui.view.OtherCollectItemView;
import com.jalnelix.android.wdb.my.ui.view.OtherShopRecView;
import com.jalnelix.android.wdb.my.ui.widget.WeiShopUpdateDiscountView;
import com.fenvolin.qualator.buyer.appconfig.AppConfigUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyveVanAdapter extends BaseQuickAdapter<SyveVanCard> {

    /**
     * 猜你喜欢模式
     */
    private boolean suggestMode;

    /**
     * suggestMode is handed to every OtherSyveVanHolder the adapter creates later.
     */
    public SyveVanAdapter(boolean suggestMode) {
        super();
        this.suggestMode = suggestMode;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // The card's own type becomes the view type, so the values 101, 102 and below 100 decide
        // both which holder is created and how it is bound.
        return mData.get(position).getCollectCardType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 101) {
            return new BaseViewHolder(getItemView(R.layout.wdb_my_shop_rec_title,parent));
        }else if (viewType == 102){
            OtherShopRecView itemView = new OtherShopRecView(parent.getContext());
            return new BaseViewHolder(itemView);
        }
        // Every view type other than 101 and 102 falls through to the shop holder, which receives
        // the adapter's suggestMode.
        return new OtherSyveVanHolder(mLayoutInflater, parent, suggestMode);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SyveVanCard card, int position) {
        bindCard(baseViewHolder,card,position);
    }

    //按卡片类型绑定数据
    protected void bindCard(BaseViewHolder baseViewHolder, SyveVanCard card, int position){
        // Reads the type again by position; the casts below require a type-102 card to be a
        // CollectShopsBean and a card typed below 100 to be a WeiSyveVanItemBean.
        int cardType = getDefItemViewType(position);
        if(cardType == 102){
            OtherShopRecView recView = (OtherShopRecView) baseViewHolder.itemView;
            CollectShopsBean collectShopsBean = (CollectShopsBean) card;
            recView.bindGroups(collectShopsBean.groups,collectShopsBean.spoor,collectShopsBean.classifyId,position);
        }else if(cardType < 100){//other shop
            OtherSyveVanHolder otherShopHolder = (OtherSyveVanHolder) baseViewHolder;
            otherShopHolder.bindItem((WeiSyveVanItemBean)card,position);
        }
    }

    static class OtherSyveVanHolder extends BaseViewHolder {

        public WdImageView shopLogo;        //微店主Logo
        public TextView shopName;           //微店主昵称
        public ViewGroup shopArea;          //微店主信息区域
        public DynamicMessageCollectBtn collectBtn;
        /**
         * ITEM_COUNT is a compile-time constant, so this array always has four slots, matching
         * ITEM_IDS.
         */
        public OtherCollectItemView[] itemViews = new OtherCollectItemView[ITEM_COUNT];
        public WeiShopUpdateDiscountView discountView;
        public View itemsArea;
        public TextView fansCount;
        public TextView location;

        private static final int ITEM_COUNT = 4;
        /**
         * Layout ids for the four product slots in slot order; the constructor pairs slot i with
         * ITEM_IDS[i].
         */
        private static final int[] ITEM_IDS = new int[]{
                R.id.wdb_commodity_one,
                R.id.wdb_commodity_two,
                R.id.wdb_commodity_three,
                R.id.wdb_commodity_four,
        };

        private boolean suggestMode;

        /**
         * Badge URL from the most recent bindItem call; image callbacks compare against it so that
         * a fetch started for an earlier bean cannot draw over a recycled row.
         */
        private String pendingBadgeUrl;

        public OtherSyveVanHolder(LayoutInflater inflater, ViewGroup parent, boolean suggestMode) {
            super(inflater.inflate(R.layout.wdb_my_shop_collect_other_item_layout, parent, false));
            shopLogo = itemView.findViewById(R.id.wdb_shop_logo);
            shopName = itemView.findViewById(R.id.wdb_shop_name);
            shopArea = itemView.findViewById(R.id.rl_shop_area);
            collectBtn = itemView.findViewById(R.id.wdb_dynamic_message_shop_collect);
            discountView = itemView.findViewById(R.id.wdb_shop_commodity_pic_area);
            fansCount = itemView.findViewById(R.id.text_fans);
            location = itemView.findViewById(R.id.text_location);

            // Bounded by both arrays so that a length mismatch cannot index past either one.
            for (int i = 0; i < itemViews.length && i < ITEM_IDS.length; i++) {
                itemViews[i] = (OtherCollectItemView) itemView.findViewById(ITEM_IDS[i]);
            }

            itemsArea = itemView.findViewById(R.id.rl_items);
            this.suggestMode = suggestMode;
        }

        /**
         * Holders are reused across beans, so each part of the row is either set or explicitly
         * cleared here, never left with values from an earlier bind.
         */
        public void bindItem(final WeiSyveVanItemBean bean, final int position) {
            shopLogo.load(bean.shopLogo);
            shopName.setText(bean.shopName);
            final OtherSyveVanHolder holder = this;
            // Each callback captures the URL it was fetched for, while pendingBadgeUrl changes
            // whenever the holder is rebound.
            final String badgeUrl = bean.shopSpecialLogo;
            pendingBadgeUrl = badgeUrl;
            if (TextUtils.isEmpty(bean.shopSpecialLogo)) {
                // With no badge, this clears any drawable left from an earlier bean shown by this
                // holder.
                shopName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                WdFetcherBuilder.newBuilderWithString(bean.shopSpecialLogo).setCallBack(new
                        WdImageFetchListener() {
                            @Override
                            public void onFetchSuccess(String imgUrl, Bitmap bitmap) {
                                // Stale result: the holder has since been bound to a bean with a
                                // different badge URL, so the bitmap is dropped.
                                if (!TextUtils.equals(badgeUrl, holder.pendingBadgeUrl)) {
                                    return;
                                }
                                // Draws a mutable copy of the fetched bitmap as the right-hand
                                // compound drawable of the shop name.
                                SoftReference<Bitmap> bmpSoft = new
                                        SoftReference<Bitmap>(bitmap.copy(bitmap.getConfig(),
                                        true));
                                holder.shopName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                        new BitmapDrawable(holder.shopName.getResources(), bmpSoft.get()), null);
                            }

                            @Override
                            public void onFetchFailed(String imgUrl) {
                                if (!TextUtils.equals(badgeUrl, holder.pendingBadgeUrl)) {
                                    return;
                                }
                                // A failed fetch for the current URL leaves the name without a
                                // badge.
                                holder.shopName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }

                            @Override
                            public void onCanceled(String imgUrl) {
                                if (!TextUtils.equals(badgeUrl, holder.pendingBadgeUrl)) {
                                    return;
                                }
                                // A cancelled fetch for the current URL is handled the same way as
                                // a failure.
                                holder.shopName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }
                        }).setFetchBehavior(new FetchImgForCallback()).build().performFetch();
            }

            fansCount.setText(formatCount(bean.collectCount));

            location.setText(bean.placeName);

            // The location icon goes on the left when a place name exists and the ad icon on the
            // right when adIcon is 1. The four branches cover every combination, and drawables are
            // cleared when neither applies.
            if (bean.adIcon == 1 && !TextUtils.isEmpty(bean.placeName)) {
                location.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wdb_my_ic_location, 0, R.drawable.wdb_my_ad, 0);
            }else if(bean.adIcon == 1){
                location.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wdb_my_ad, 0);
            }else if(!TextUtils.isEmpty(bean.placeName)){
                location.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wdb_my_ic_location, 0, 0, 0);
            }else{
                location.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            bindCollectClick(shopArea, collectBtn, bean, position);
            bindHotSale(bean, this, position);
        }

        private String formatCount(long count) {
            if (count > 9999) {
                // Counts above 9999 are divided by 10000 and shown with one decimal and the
                // ten-thousand-fans suffix: 25600 gives 2.6, 10000 gives 1.0. 9999 shows as 9999
                // with the plain fans suffix, and zero or negative shows empty text.
                return new DecimalFormat(".0").format(count / 10000f) + "万粉丝";
            } else if (count <= 0) {
                return "";
            } else {
                return count + "粉丝";
            }
        }

        /**
         * 绑定店铺区域点击与收藏事件
         */
        private void bindCollectClick(ViewGroup shopArea, final DynamicMessageCollectBtn collectBtn, final WeiSyveVanItemBean bean, final int position) {
            // Tapping the shop header opens the shop when AppConfigUtil reports shop jumps enabled
            // for this context; otherwise it opens the owner's personal profile.
            shopArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConfigUtil.isJumpShopEnabled(v.getContext())) {
                        openShop(bean,position);
                    } else {
                        openProfile(v.getContext(), bean.userId);
                    }
                }
            });
            collectBtn.bindCollectInfo(new DynamicMessageCollectBtn.CollectStateListener() {
                                           @Override
                                           public void onCollectChanged(boolean collected) {
                                               // Writes the new state back into the bean, so a
                                               // later rebind of this row shows the state the user
                                               // last set.
                                               bean.hasFavorite = collected;
                                               // Only following is tracked, not unfollowing. Type-0
                                               // beans report collect_shop_follow and leave out
                                               // spoor in suggest mode; other types always send
                                               // spoor and take their event name from suggestMode.
                                               if (collected) {
                                                   if (bean.type == 0) {
                                                       HashMap<String, String> param = new HashMap<>(1);
                                                       param.put("shopId", bean.shopId);
                                                       if(!suggestMode) {
                                                           param.put("spoor", bean.spoor);
                                                       }
                                                       WDUT.commitClickEvent("collect_shop_follow", param);
                                                   } else {
                                                       HashMap<String, String> param = new HashMap<>(2);
                                                       param.put("shopId", bean.shopId);
                                                       param.put("spoor", bean.spoor);
                                                       WDUT.commitClickEvent(suggestMode ? "collect_shop_sug_follow" : "likeshop_follow", param);
                                                   }
                                               }
                                           }
                                       }, bean.hasFavorite,

                    new DynamicMessageCollectBtn.SyveVanInfo(bean.shopId));
        }

        private void openProfile(Context context, String userId) {
            WDBRoute.personalProfile(context, userId, "2");
            HashMap<String, Object> param = new HashMap<>(1);
            param.put("userId", userId);
            WDUT.trackClickEvent("personal", param);
        }

        private void bindHotSale(final WeiSyveVanItemBean bean, final OtherSyveVanHolder holder, final int position) {
            // With no hot-sale products, every slot becomes invisible and the whole product area
            // is removed from layout; the visibility checks skip redundant setVisibility calls.
            if (bean.hotSaleItems == null || bean.hotSaleItems.isEmpty()) {
                //icon不可见
                for (int i = 0; i < holder.itemViews.length; i++) {
                    if (holder.itemViews[i].getVisibility() != View.INVISIBLE) {
                        holder.itemViews[i].setVisibility(View.INVISIBLE);
                    }
                }
                if (holder.itemsArea.getVisibility() != View.GONE) {
                    holder.itemsArea.setVisibility(View.GONE);
                }
            } else {
                //icon可见
                if (holder.itemsArea.getVisibility() != View.VISIBLE) {
                    holder.itemsArea.setVisibility(View.VISIBLE);
                }
                // Sets up the discount view for the collect-item policy before the slots are
                // filled; a CollectItemLayout strategy is also switched to expanded.
                holder.discountView.setGap(4);
                holder.discountView.setSize(4);
                WeiShopUpdateDiscountView.LayoutStrategy policy = holder.discountView.applyPolicy(
                        WeiShopUpdateDiscountView.Policy.SHOP_COLLECT_ITEM, false);

                if (policy instanceof WeiShopUpdateDiscountView.CollectItemLayout) {
                    ((WeiShopUpdateDiscountView.CollectItemLayout) policy).setExpanded(true);
                }
                // Null entries are removed first so each slot maps to a real product. Slots past
                // the product count are hidden with GONE: with 2 products, slots 0 and 1 are
                // filled and slots 2 and 3 are hidden. Products beyond four are not shown.
                List<SyveVanProduct> products = filterProducts(bean.hotSaleItems);
                for (int i = 0; i < ITEM_COUNT; i++) {
                    if (i < products.size()) {
                        holder.itemViews[i].bindProduct(products.get(i), i);
                        holder.itemViews[i].setVisibility(View.VISIBLE);

                        //点击item跳转到商品详情或视频流
                        final String itemId = products.get(i).itemId;
                        final String adsk = products.get(i).adsk;
                        final String videoId = products.get(i).videoId;
                        holder.itemViews[i].setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A product with a video id opens the video list; otherwise the
                                // product detail page opens.
                                if (TextUtils.isEmpty(videoId)) {
                                    openGoods(itemId, bean, position, adsk);
                                }else{
                                    openVideo(videoId, bean, position, v.getContext());
                                }
                            }
                        });
                    } else {
                        holder.itemViews[i].setVisibility(View.GONE);
                    }
                }
            }
        }

        private void openVideo(String videoId, WeiSyveVanItemBean bean, int position, Context context) {
            // Only the video id goes into the URI; shop id, spoor, ad key and row position go into
            // the tracking event, tagged as type video.
            Nav.from(context).toUri("weidianbuyer://wdb/full_video_list" +
                    "?videoEntityId=" + videoId);
            HashMap<String, Object> param = new HashMap<>(6);
            param.put("videoEntityId", videoId);
            param.put("shopId", bean.shopId);
            param.put("spoor", bean.spoor);
            param.put("adsk", bean.adsk);
            param.put("type", "video");
            param.put("positionIndex", position);
            WDUT.trackClickEvent("collect_shop_item", param);
        }

        /**
         * 打开店铺
         */
        private void openShop(WeiSyveVanItemBean bean,int position) {
            // Opens the shop detail through the application context, with the shop id and the
            // bean's ad key as route parameters.
            Map<String,String> params = new HashMap<String,String>();
            params.put("shop_id", bean.shopId);
            params.put("adsk", bean.adsk);
            WDBRoute.shopDetail(com.fenvolin.Globals.getApplication(),params);
            // Type-0 beans send a tracked event that includes tab name 1 and the row position;
            // other types send a committed event without the position, named according to
            // suggestMode.
            if (bean.type == 0) {
                HashMap<String, Object> param = new HashMap<>(5);
                param.put("shopId", bean.shopId);
                param.put("spoor", bean.spoor);
                param.put("adsk", bean.adsk);
                param.put("tabName", 1);
                param.put("positionIndex", position);
                WDUT.trackClickEvent("collect_shop_shop", param);
            } else {
                HashMap<String, String> param = new HashMap<>(3);
                param.put("shopId", bean.shopId);
                param.put("spoor", bean.spoor);
                param.put("adsk", bean.adsk);
                WDUT.commitClickEvent(suggestMode ? "collect_shop_sug_shop" : "likeshop_shop", param);
            }
        }

        private List<SyveVanProduct> filterProducts(ArrayList<SyveVanProduct> items) {
            if (items == null || items.isEmpty()) {
                return Collections.emptyList();
            }
            // Removes every null element in place from the bean's own list and returns that same
            // list.
            items.removeAll(Collections.singleton(null));
            return items;
        }

        private void openGoods(String itemId, WeiSyveVanItemBean bean, int position, String adsk) {
            // A product without its own ad key falls back to the shop's ad key, and that resolved
            // value is used for both routing and tracking.
            if(TextUtils.isEmpty(adsk)){
                adsk = bean.adsk;
            }
            Map<String,String> params = new HashMap<String,String>();
            params.put("product_id", itemId);
            params.put("adsk", adsk);
            WDBRoute.goodsDetail(com.fenvolin.Globals.getApplication(),params);

            HashMap<String, Object> param = new HashMap<>(6);
            param.put("itemId", itemId);
            param.put("shopId", bean.shopId);
            param.put("spoor", bean.spoor);
            param.put("adsk", adsk);
            param.put("type", "normal");
            param.put("positionIndex", position);
            // Shares the collect_shop_item event with openVideo, told apart by the type value
            // "normal" versus "video".
            WDUT.trackClickEvent("collect_shop_item", param);
        }
    }
}
