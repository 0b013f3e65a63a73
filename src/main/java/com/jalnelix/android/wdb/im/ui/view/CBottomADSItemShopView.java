/*
 * Binds a recommended-shop card in the contact list from the ShopItemListBean held by an
 * IMGUFConversation. The card shows the shop name and logo, a repurchase and sales summary,
 * optional badge and ad icons, an optional quote row and up to four product slots. The shop-level
 * views share this object as their click listener and carry the conversation as their tag. This
 * lets onClick find the shop, log a tracking event with a position code and open the shop page.
 * Each product slot gets its own listener, which opens either the product or its video and falls
 * back to the shop's adsk when the product has none.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.Globals;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMGUFConversation;
import com.fenvolin.lib.im.extension.AbsContactItemViewProxy;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.model.RecommendShopResponse;
import com.jalnelix.android.wdb.im.ui.model.SyveVanProduct;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.chatutil.CountFormatter;

public class CBottomADSItemShopView extends AbsContactItemViewProxy implements View.OnClickListener {

    /**
     * Number of product slots per card; it sizes commodityViews and bounds the binding loop, and
     * COMMODITY_IDS supplies one view id per slot.
     */
    private static final int SHOP_COMMODITY_PIC_COUNT = 4;

    public static final class ShopViewHolder extends RecyclerView.ViewHolder {

        public View shopNameLayout;
        public View shopDescLayout;
        public View itemsLayout;
        public WdImageView logoView;
        public WdImageView specialLogoView;
        public WdImageView adView;
        public TextView shopNameView;
        public TextView descView;
        public TextView dynamicCollectView;
        public TextView userNameView;
        public TextView userDescView;
        public OtherCollectItemView[] commodityViews = new OtherCollectItemView[SHOP_COMMODITY_PIC_COUNT];
        public WeiShopUpdateDiscountView picArea;
        public View recommendRootView;
        public View sayingLayout;

        /**
         * Slot ids in display order; the constructor stops at the shorter of this array and
         * commodityViews, so with four of each every slot is filled.
         */
        private static final int[] COMMODITY_IDS = {R.id.wdb_commodity_one, R.id.wdb_commodity_two, R.id.wdb_commodity_three, R.id.wdb_commodity_four};

        public ShopViewHolder(View itemView) {
            super(itemView);
            shopNameLayout = itemView.findViewById(R.id.ll_shop_name);
            shopDescLayout = itemView.findViewById(R.id.ll_shop_des);
            itemsLayout = itemView.findViewById(R.id.rl_items);
            logoView = itemView.findViewById(R.id.wdb_shop_logo);
            shopNameView = itemView.findViewById(R.id.wdb_shop_name);
            descView = itemView.findViewById(R.id.text_des);
            dynamicCollectView = itemView.findViewById(R.id.wdb_dynamic_collect_tv);
            picArea = itemView.findViewById(R.id.wdb_shop_commodity_pic_area);
            specialLogoView = itemView.findViewById(R.id.wdb_im_shop_special_logo);
            adView = itemView.findViewById(R.id.wdb_im_shop_ad);
            recommendRootView = itemView.findViewById(R.id.wdb_im_shop_collect_recommend_root);
            sayingLayout = itemView.findViewById(R.id.rl_say);
            userNameView = itemView.findViewById(R.id.tv_user_name);
            userDescView = itemView.findViewById(R.id.tv_user_desc);

            if (commodityViews != null) {
                for (int i = 0; i < commodityViews.length; i++) {

                    if (i >= COMMODITY_IDS.length) {
                        break;
                    }

                    commodityViews[i] = itemView.findViewById(COMMODITY_IDS[i]);
                }
            }
        }
    }

    /**
     * Shop cards always take the whole row width.
     */
    @Override
    public boolean isFullSpan(int position, IMConversation cvs) {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, View contentView, int viewType) {
        return new ShopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_im_shop_collect_recommend_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, IMConversation cvs, int position) {
        final ShopViewHolder viewHolder = (ShopViewHolder) holder;

        // The cast inside getItemData requires the conversation to hold a ShopItemListBean.
        final RecommendShopResponse.ShopItemListBean itemData = getItemData(cvs);
        String name = itemData.shopName;

        // Names longer than ten characters are cut to ten plus an ellipsis, so a 14-character name
        // shows its first 10 characters followed by "...", 13 characters in all.
        if (name != null && name.length() > 10) {
            name = name.substring(0, 10) + "...";
        }

        viewHolder.shopNameView.setText(name);
        viewHolder.logoView.load(itemData.shopLogo);

        // The summary joins the repurchase rate and the formatted sales count through string
        // resources. " | " is added only when both are present, so a rate with salesAll of 0 shows
        // the rate text alone, and with neither the text is empty.
        final StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(itemData.repurRatePercent)) sb.append(viewHolder.itemView.getContext().getString(R.string.wdb_im_buy_huitou, itemData.repurRatePercent));
        if (itemData.salesAll > 0) {
            if (sb.length() > 0) sb.append(" | ");
            sb.append(viewHolder.itemView.getContext().getString(R.string.wdb_im_buy_num, CountFormatter.formatCount(itemData.salesAll)));
        }
        viewHolder.descView.setText(sb);

        setShopImages(itemData, viewHolder, position);

        viewHolder.dynamicCollectView.setTypeface(FontUtils.getBoldFontTypeFace());

        // Both branches set visibility because holders are recycled; a card without a badge or ad
        // icon must hide one left visible by a previous card.
        if (TextUtils.isEmpty(itemData.shopSpecialLogo)) {
            viewHolder.specialLogoView.setVisibility(View.GONE);
        } else {
            viewHolder.specialLogoView.setVisibility(View.VISIBLE);
            viewHolder.specialLogoView.load(itemData.shopSpecialLogo);
        }

        if (TextUtils.isEmpty(itemData.adIcon)) {
            viewHolder.adView.setVisibility(View.GONE);
        } else {
            viewHolder.adView.setVisibility(View.VISIBLE);
            viewHolder.adView.load(itemData.adIcon);
        }

        // The row is shown whenever a saying exists; its texts are cleared when the saying has no
        // author.
        if (itemData.saying != null) {
            viewHolder.sayingLayout.setVisibility(View.VISIBLE);
            if (itemData.saying.sayingAuthor != null) {
                viewHolder.userNameView.setText("的" + itemData.saying.sayingAuthor.nickName + "说：" + itemData.saying.text);
                viewHolder.userDescView.setText(itemData.saying.sayingAuthor.userDes);
            } else {
                viewHolder.userNameView.setText("");
                viewHolder.userDescView.setText("");
            }
        } else {
            viewHolder.sayingLayout.setVisibility(View.GONE);
        }

        // Tags carry the conversation so the shared onClick can look up the shop; the product
        // slots are wired separately in setShopImages.
        viewHolder.shopNameView.setOnClickListener(this);
        viewHolder.shopNameView.setTag(cvs);
        viewHolder.logoView.setOnClickListener(this);
        viewHolder.logoView.setTag(cvs);
        viewHolder.sayingLayout.setOnClickListener(this);
        viewHolder.sayingLayout.setTag(cvs);
        viewHolder.recommendRootView.setOnClickListener(this);
        viewHolder.recommendRootView.setTag(cvs);

        viewHolder.dynamicCollectView.setOnClickListener(this);
        viewHolder.dynamicCollectView.setTag(cvs);
    }

    /**
     * Fills the product slots from hotSaleItems, or hides the whole items area when that list is
     * null or empty.
     */
    private void setShopImages(RecommendShopResponse.ShopItemListBean itemData, ShopViewHolder viewHolder, int position) {

        if (itemData.hotSaleItems != null && !itemData.hotSaleItems.isEmpty()) {
            if (viewHolder.itemsLayout.getVisibility() != View.VISIBLE) {
                viewHolder.itemsLayout.setVisibility(View.VISIBLE);
            }

            // Lays the picture area out as four slots with a gap of 4 under the shop-collect
            // policy, and makes the first row visible when the returned strategy is a
            // ToggleRowLayout.
            viewHolder.picArea.setGap(4);
            viewHolder.picArea.setSize(4);   //横向是对称的4个view
            WeiShopUpdateDiscountView.LayoutStrategy policy = viewHolder.picArea.setPolicy(WeiShopUpdateDiscountView.Policy.SHOP_COLLECT_ITEM, false);
            if (policy instanceof WeiShopUpdateDiscountView.ToggleRowLayout) {
                ((WeiShopUpdateDiscountView.ToggleRowLayout) policy).setFirstVisible(true);
            }

            // Nulls are removed from itemData.hotSaleItems itself; if the list held only nulls it
            // becomes empty, every slot below is set GONE and itemsLayout stays visible.
            List<SyveVanProduct> item = filterNullObj(itemData.hotSaleItems);
            // Slots past the product count are GONE; with two products, slots 0 and 1 are bound
            // and slots 2 and 3 disappear.
            for (int j = 0; j < SHOP_COMMODITY_PIC_COUNT; j++) {
                if (j < item.size()) {
                    viewHolder.commodityViews[j].bindProduct(item.get(j), j);
                    viewHolder.commodityViews[j].setVisibility(View.VISIBLE);

                    // Copied into finals so this bind's listener keeps the values of its own
                    // product.
                    final String itemId = item.get(j).itemId;
                    final String adsk = item.get(j).adsk;
                    final String videoId = item.get(j).videoId;
                    viewHolder.commodityViews[j].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A non-empty videoId takes precedence, so the slot opens the video
                            // list instead of the product page.
                            if (TextUtils.isEmpty(videoId)) {
                                // 跳转商品详情
                                goToProduct(itemId, itemData, adsk);
                            } else {
                                // 跳转视频详情
                                goToVideoDetail(videoId, itemData, v.getContext(), adsk);
                            }
                        }
                    });
                } else {
                    viewHolder.commodityViews[j].setVisibility(View.GONE);
                }
            }

        } else {

            // Without products the slots become INVISIBLE and the items layout GONE; each check
            // skips the change when the view already has that visibility.
            for (int i = 0; i < viewHolder.commodityViews.length; i++) {
                if (viewHolder.commodityViews[i].getVisibility() != View.INVISIBLE) {
                    viewHolder.commodityViews[i].setVisibility(View.INVISIBLE);
                }
            }

            if (viewHolder.itemsLayout.getVisibility() != View.GONE) {
                viewHolder.itemsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns an empty list for null or empty input; otherwise it removes every null element from
     * the given list in place and returns that same list.
     */
    private List<SyveVanProduct> filterNullObj(List<SyveVanProduct> item) {
        if (item == null || item.isEmpty()) {
            return Collections.<SyveVanProduct>emptyList();
        }

        item.removeAll(Collections.singleton(null));

        return item;
    }

    /**
     * Conversations that are not IMGUFConversation, or that hold another payload type, make these
     * casts throw.
     */
    private RecommendShopResponse.ShopItemListBean getItemData(IMConversation cvs) {
        return (RecommendShopResponse.ShopItemListBean) (((IMGUFConversation) cvs).getData());
    }

    @Override
    public void onItemClick(Context context, IMConversation cvs) {

    }

    /**
     * Opens the goods detail page with product_id and the effective adsk, then logs an
     * adskcard_item click with the item, shop, adsk and spoor.
     */
    private void goToProduct(String itemId, RecommendShopResponse.ShopItemListBean itemData, String adsk) {
        // 跳转商品详情
        Map<String, String> param = new HashMap<>();
        // The product's own adsk wins, and an empty one falls back to the shop's adsk;
        // goToVideoDetail applies the same rule.
        String adStr = adsk;
        if (TextUtils.isEmpty(adsk)) {
            adStr = itemData.adsk;
        }
        param.put("product_id", itemId);
        param.put("adsk", adStr);
        WDBRoute.goodsDetail(Globals.getApplication(), param);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("itemId", itemId);
        map.put("shopId", itemData.shopId);
        map.put("adsk", adStr);
        map.put("spoor", itemData.spoor);
        WDUT.trackClickEvent("adskcard_item", map);
    }

    /**
     * Opens the full video list with videoEntityId and the effective adsk as query parameters,
     * then logs a collect_shop_item click marked with type video; unlike goToProduct it records no
     * spoor.
     */
    private void goToVideoDetail(String videoId, RecommendShopResponse.ShopItemListBean itemData, Context context, String adsk) {
        // 跳转视频详情
        String adStr = adsk;
        if (TextUtils.isEmpty(adsk)) {
            adStr = itemData.adsk;
        }
        Nav.from(context).toUri("weidianbuyer://wdb/full_video_list?videoEntityId=" + videoId + "&adsk=" + adStr);
        HashMap<String, Object> map = new HashMap<>(6);
        map.put("videoEntityId", videoId);
        map.put("shopId", itemData.shopId);
        map.put("adsk", adStr);
        map.put("type", "video");

        WDUT.trackClickEvent("collect_shop_item", map);
    }

    /**
     * Reached from the shop name, logo, quote row, collect text and card root; all of them open
     * the same shop detail page and differ only in the tracked position.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        IMConversation imConversation = (IMConversation) v.getTag();
        RecommendShopResponse.ShopItemListBean itemData = getItemData(imConversation);
        // With no data the click is dropped before any tracking or navigation.
        if (itemData == null) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>(4);
        map.put("shopId", itemData.shopId);
        map.put("adsk", itemData.adsk);
        map.put("spoor", itemData.spoor);

        // Position codes are logo 0, name 1, quote row 2, collect text 3 and card root 4; any
        // other id is tracked without a position.
        if (id == R.id.wdb_shop_name) {
            map.put("position", "1");
        } else if (id == R.id.wdb_shop_logo) {
            map.put("position", "0");
        } else if (id == R.id.rl_say) {
            map.put("position", "2");
        } else if (id == R.id.wdb_dynamic_collect_tv) {
            map.put("position", "3");
        } else if (id == R.id.wdb_im_shop_collect_recommend_root) {
            map.put("position", "4");
        }

        WDUT.trackClickEvent("adskcard_shop", map);

        HashMap<String, String> params = new HashMap<>();
        params.put("shop_id", itemData.shopId);
        params.put("adsk", itemData.adsk);
        WDBRoute.shopDetail(Globals.getApplication(), params);
    }
}
