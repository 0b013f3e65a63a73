/*
 * Fills one recommended-shop card in a recycler list from a RecommendShopResponse.ShopItemListBean
 * and turns its taps into navigation plus click tracking. The constructor looks up each child view
 * once. bind then writes the shop header, a description line, up to four hot products, the follow
 * button, badges and an optional user quote, and stores the bean as the tag of the tappable areas.
 * onClick reads that tag back, so taps only act after bind has run; it also uses the position
 * saved by the latest bind and the tabId given at construction. Product taps go through per-slot
 * listeners that open either a goods page or a video list.
 */
package melrelor.collect;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.my.R;
import com.fenvolin.qualator.buyer.model.ItemCategory;
import com.jalnelix.android.wdb.im.thor.model.RecommendShopResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.ShopCard;
import com.jalnelix.android.wdb.im.ui.model.SyveVanProduct;
import com.jalnelix.android.wdb.my.ui.view.CareButton;
import com.jalnelix.android.wdb.my.ui.view.DynamicMessageCollectBtn;
import com.jalnelix.android.wdb.im.ui.view.OtherCollectItemView;
import com.jalnelix.android.wdb.my.ui.widget.WeiShopUpdateDiscountView;
import com.jalnelix.android.wdb.my.util.NumberFormatUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecommendShopViewHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Layout ids of the four product slots; index i here fills itemViews[i], so this order decides
     * which product lands in which slot.
     */
    private static final int[] ITEM_IDS = new int[]{
            R.id.wdb_commodity_one,
            R.id.wdb_commodity_two,
            R.id.wdb_commodity_three,
            R.id.wdb_commodity_four,
    };

    /**
     * Number of product slots; itemViews is sized by it, and bindHotItems shows at most this many
     * products however long the list is.
     */
    private static final int ITEM_COUNT = 4;
    /**
     * Passed to ItemCategory.getTabName when a product or video tap is tracked.
     */
    String                          tabKey;
    /**
     * Reported as tabName for header and quote taps, except for card type 25, which reports 0.
     */
    int                             tabId;
    public WdImageView              shopLogo;
    public TextView                 shopName;
    public TextView                 shopDesc;
    public CareButton               careButton;
    public WeiShopUpdateDiscountView discountView;
    public View                     shopNameArea;
    public View                     shopDescArea;
    public View                     itemsArea;
    public OtherCollectItemView[]   itemViews     = new OtherCollectItemView[ITEM_COUNT];
    public View                     sayingArea;
    public TextView                 sayingAuthor;
    public TextView                 sayingDesc;
    /**
     * Position from the most recent bind call, read by onClick, so tracking reports where the
     * currently bound bean sits rather than where the holder was first used.
     */
    int position;
    public View             recommendRoot;
    public WdImageView      adImage;
    public WdImageView      specialLogo;

    public RecommendShopViewHolder(View itemView, String tabKey, int tabId) {
        super(itemView);
        this.tabKey = tabKey;
        this.tabId = tabId;
        shopNameArea = itemView.findViewById(R.id.ll_shop_name);
        shopDescArea = itemView.findViewById(R.id.ll_shop_des);
        itemsArea = itemView.findViewById(R.id.rl_items);
        shopLogo = itemView.findViewById(R.id.wdb_shop_logo);
        shopName = itemView.findViewById(R.id.wdb_shop_name);
        shopDesc = itemView.findViewById(R.id.text_des);
        careButton = itemView.findViewById(R.id.wdb_dynamic_collect_tv);
        discountView = itemView.findViewById(R.id.wdb_shop_commodity_pic_area);
        specialLogo = itemView.findViewById(R.id.wdb_my_shop_special_logo);
        adImage = itemView.findViewById(R.id.wdb_my_shop_ad);
        recommendRoot = itemView.findViewById(R.id.wdb_my_shop_collect_recommend_root);
        sayingArea = itemView.findViewById(R.id.rl_say);
        sayingAuthor = itemView.findViewById(R.id.tv_user_name);
        sayingDesc = itemView.findViewById(R.id.tv_user_desc);

        // Each slot gets the view whose id sits at the same index; the loop stops at the shorter
        // of the two arrays, both four long here.
        if (itemViews != null) {
            for (int i = 0; i < itemViews.length && i < ITEM_IDS.length; i++) {
                itemViews[i] = itemView.findViewById(ITEM_IDS[i]);
            }
        }
    }

    /**
     * Every optional part is set in both its present and absent branch, so rebinding a reused
     * holder to another shop leaves nothing from the previous one visible.
     */
    public void bind(final RecommendShopResponse.ShopItemListBean item, int position) {
        this.position = position;
        shopName.setText(item.shopName);
        shopLogo.load(item.shopLogo);
        // The description joins the repurchase-rate text and the formatted sales count with " | "
        // only when both exist. A rate plus salesAll 12000 gives both phrases separated by the
        // bar, a rate alone gives just that phrase, and neither leaves the text empty.
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(item.repurRatePercent)) {
            sb.append(itemView.getContext().getString(R.string.wdb_my_buy_huitou, item.repurRatePercent));
        }
        if (item.salesAll > 0) {
            if (sb.length() > 0) {
                sb.append(" | ");
            }
            sb.append(itemView.getContext().getString(R.string.wdb_my_buy_num, NumberFormatUtil.formatCount(item.salesAll)));
        }
        shopDesc.setText(sb);
        bindHotItems(item, this, position);

        careButton.setTypeface(FontUtils.getBoldFontTypeFace());
        // The listener writes the new follow state back into the bean, so a later bind of the same
        // bean starts the button where the user left it; it also tracks follow_shop with type 1
        // for follow and 0 for unfollow.
        careButton.bind(new DynamicMessageCollectBtn.CollectStateListener() {
            @Override
            public void onCollectChanged(boolean favorite) {
                item.hasFavorite = favorite;
                HashMap<String, Object> param = new HashMap<>(5);
                param.put("shopId", item.shopId);
                param.put("adsk", item.adsk);
                param.put("actionName", "go_follow");
                param.put("type", favorite ? 1 : 0);
                WDUT.trackClickEvent("follow_shop", param);
            }
        }, item.hasFavorite, new DynamicMessageCollectBtn.SyveVanInfo(item.shopId), item);
        //处理标签
        if (TextUtils.isEmpty(item.shopSpecialLogo)) {
            specialLogo.setVisibility(View.GONE);
        } else {
            specialLogo.setVisibility(View.VISIBLE);
            specialLogo.load(item.shopSpecialLogo);
        }
        if (TextUtils.isEmpty(item.adIcon)) {
            adImage.setVisibility(View.GONE);
        } else {
            adImage.setVisibility(View.VISIBLE);
            adImage.load(item.adIcon);
        }
        //处理用户说
        if (item.saying != null) {
            sayingArea.setVisibility(View.VISIBLE);
            if (item.saying.sayingAuthor != null) {
                sayingAuthor.setText(item.saying.sayingAuthor.nickName + "说：" + item.saying.text);
                sayingDesc.setText(item.saying.sayingAuthor.userDes + "的");
            } else {
                sayingAuthor.setText("");
                sayingDesc.setText("");
            }
        } else {
            sayingArea.setVisibility(View.GONE);
        }
        // The listener and tag are set even when the quote area is hidden; the tag is what onClick
        // reads back.
        this.sayingArea.setOnClickListener(this);
        this.sayingArea.setTag(item);

        // The four header areas all carry the same bean, so onClick handles them alike; only the
        // quote area tracks a different event.
        this.shopLogo.setOnClickListener(this);
        this.shopLogo.setTag(item);
        this.shopNameArea.setOnClickListener(this);
        this.shopNameArea.setTag(item);
        this.shopDescArea.setOnClickListener(this);
        this.shopDescArea.setTag(item);
        this.itemsArea.setOnClickListener(this);
        this.itemsArea.setTag(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        ShopCard tag = (ShopCard) v.getTag();
        // A view with no tag has not been through bind and is ignored.
        if (tag == null) {
            return;
        }
        // Only the five areas wired in bind are handled. For each, one click event is tracked
        // first, then the shop detail page opens with the shop id and adsk.
        if (id == R.id.rl_items || id == R.id.wdb_shop_logo || id == R.id.ll_shop_name || id == R.id.ll_shop_des || id == R.id.rl_say) {
            RecommendShopResponse.ShopItemListBean shopInfo = (RecommendShopResponse.ShopItemListBean) tag;
            if (id == R.id.rl_say) {
                HashMap<String, Object> param = new HashMap<>(4);
                param.put("shopId", shopInfo.shopId);
                // Card type 25 reports tab 0; any other type reports the tab id given to the
                // constructor.
                param.put("tabName", shopInfo.getCardType() == 25 ? 0 : tabId);
                param.put("adsk", shopInfo.adsk);
                param.put("positionIndex", position);

                WDUT.trackClickEvent("adskcard_customer", param);
            } else {
                HashMap<String, Object> param = new HashMap<>(5);
                param.put("shopId", shopInfo.shopId);
                param.put("tabName", shopInfo.getCardType() == 25 ? 0 : tabId);
                param.put("adsk", shopInfo.adsk);
                param.put("positionIndex", position);
                param.put("adContent", 0);
                WDUT.trackClickEvent("adskcard_shop", param);
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("shop_id", shopInfo.shopId);
            params.put("adsk", shopInfo.adsk);
            WDBRoute.shopDetail(Globals.getApplication(), params);
        }
    }


    /**
     * Shows up to four products of the shop, or hides the whole product row when the shop has
     * none.
     */
    private void bindHotItems(RecommendShopResponse.ShopItemListBean item, RecommendShopViewHolder holder, final int position) {
        if (item.hotSaleItems == null || item.hotSaleItems.isEmpty()) {
            // Slots become INVISIBLE and the row GONE; the visibility checks skip calls that would
            // change nothing.
            for (int i = 0; i < holder.itemViews.length; i++) {
                if (holder.itemViews[i].getVisibility() != View.INVISIBLE) {
                    holder.itemViews[i].setVisibility(View.INVISIBLE);
                }
            }
            if (holder.itemsArea.getVisibility() != View.GONE) {
                holder.itemsArea.setVisibility(View.GONE);
            }
            return;
        }

        if (holder.itemsArea.getVisibility() != View.VISIBLE) {
            holder.itemsArea.setVisibility(View.VISIBLE);
        }

        // Gap and slot count are fixed. When the policy returns the collect-item layout, this card
        // always expands it.
        holder.discountView.setGap(4);
        holder.discountView.setSize(4);
        WeiShopUpdateDiscountView.LayoutStrategy adapter = holder.discountView.applyPolicy(WeiShopUpdateDiscountView.Policy.SHOP_COLLECT_ITEM, false);
        if (adapter instanceof WeiShopUpdateDiscountView.CollectItemLayout) {
            WeiShopUpdateDiscountView.CollectItemLayout layout = (WeiShopUpdateDiscountView.CollectItemLayout) adapter;
            layout.setExpanded(true);
        }

        // Nulls are dropped before counting, so a null entry never takes a slot. Five entries with
        // one null leave four products, and all four slots show. Two products leave slots 2 and 3
        // GONE. If every entry is null, the row stays visible with all slots GONE.
        final List<SyveVanProduct> items = removeNulls(item.hotSaleItems);
        for (int i = 0; i < ITEM_COUNT; ++i) {
            if (i < items.size()) {
                holder.itemViews[i].bindProduct(items.get(i), i);
                holder.itemViews[i].setVisibility(View.VISIBLE);
                // Each listener captures its own product's id, adsk and video id at bind time.
                final String itemId = items.get(i).itemId;
                final String adsk = items.get(i).adsk;
                final String videoId = items.get(i).videoId;
                holder.itemViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A product with a video id opens the video list instead of the goods
                        // page.
                        if (TextUtils.isEmpty(videoId)) {
                            openGoodsDetail(itemId, item, position, adsk);
                        } else {
                            openVideo(videoId, item, position, v.getContext(), adsk);
                        }
                    }
                });
            } else {
                holder.itemViews[i].setVisibility(View.GONE);
            }
        }

    }

    /**
     * Removes nulls from the bean's own list in place and returns that same list, so the cleanup
     * persists into later binds; null or empty input yields the immutable shared empty list.
     */
    private List<SyveVanProduct> removeNulls(List<SyveVanProduct> hotSaleItems) {
        if (hotSaleItems == null || hotSaleItems.isEmpty()) {
            return Collections.emptyList();
        }
        hotSaleItems.removeAll(Collections.<SyveVanProduct>singleton(null));
        return hotSaleItems;
    }

    /**
     * An empty product adsk falls back to the shop's adsk, and the resolved value goes into both
     * the route and the tracking event; navigation happens before tracking.
     */
    private void openGoodsDetail(String itemId, RecommendShopResponse.ShopItemListBean item, int position, String adsk) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(adsk)) {
            adsk = item.adsk;
        }
        params.put("product_id", itemId);
        params.put("adsk", adsk);
        WDBRoute.goodsDetail(Globals.getApplication(), params);
        String tabName = ItemCategory.getTabName(tabKey);
        HashMap<String, Object> paramTemp = new HashMap<>(6);
        paramTemp.put("itemId", itemId);
        paramTemp.put("shopId", item.shopId);
        paramTemp.put("adsk", adsk);
        paramTemp.put("type", "normal");
        paramTemp.put("tabName", tabName);
        paramTemp.put("positionIndex", position);

        WDUT.trackClickEvent("collect_shop_item", paramTemp);
    }

    /**
     * Same adsk fallback and tracking as openGoodsDetail, but it navigates through Nav to a
     * video-list URI built from the video id and adsk, and reports type video.
     */
    private void openVideo(String videoEntityId, RecommendShopResponse.ShopItemListBean item, int position, Context context, String adsk) {
        if (TextUtils.isEmpty(adsk)) {
            adsk = item.adsk;
        }
        Nav.from(context).toUri("weidianbuyer://wdb/full_video_list?videoEntityId=" + videoEntityId + "&adsk=" + adsk);
        String tabName = ItemCategory.getTabName(tabKey);
        HashMap<String, Object> paramTemp = new HashMap<>(6);
        paramTemp.put("videoEntityId", videoEntityId);
        paramTemp.put("shopId", item.shopId);
        paramTemp.put("adsk", adsk);
        paramTemp.put("type", "video");
        paramTemp.put("tabName", tabName);
        paramTemp.put("positionIndex", position);
        WDUT.trackClickEvent("collect_shop_item", paramTemp);
    }
}
