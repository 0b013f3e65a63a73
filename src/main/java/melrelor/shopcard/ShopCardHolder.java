/*
 * Renders a shop search result card with logo, name, feature and coupon tags, recommendation
 * reason, shop grade, and a row of up to three product or video slots. bindShopCard is the entry
 * point: it binds the shop header, then the card click that records an event and opens the shop,
 * then the item row. Each bind clears and rebuilds both tag layouts and resets visibility, so the
 * previous shop's tags and description area don't linger. createTagView builds the tag views for
 * both tag rows from each tag's type.
 */
package melrelor.shopcard;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.helper.ShopLevelHelper;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.FeatureTag;
import com.jalnelix.android.wdb.search.model.response.shop.SearchShopBean;
import com.jalnelix.android.wdb.search.model.response.shop.Shop;
import com.jalnelix.android.wdb.search.view.ProductItemInShopItemView;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class ShopCardHolder extends BaseSearchHolder {
    private WDImageView shopImage;
    private TextView enterShopView;
    private TextView shopNameView;
    private TextView recommendReasonView;
    private LinearLayout descContent;
    private FlowLayout contentIcon;
    private LinearLayout shopGradeLayout;
    private FlowLayout couponsLayout;
    private LinearLayout contentItems;

    /**
     * Both flow layouts are capped at one line. setBackground runs last, once all views have been
     * found.
     */
    public ShopCardHolder(View itemView) {
        super(itemView);
        shopImage = itemView.findViewById(R.id.shop_image);
        enterShopView = itemView.findViewById(R.id.tv_enter_shop);
        shopNameView = itemView.findViewById(R.id.shop_name);
        recommendReasonView = itemView.findViewById(R.id.tv_recommend_reason);
        descContent = itemView.findViewById(R.id.shop_desc_content);
        contentIcon = itemView.findViewById(R.id.content_icon);
        contentIcon.setMaxLineNum(1);
        shopGradeLayout = itemView.findViewById(R.id.shop_grade);

        couponsLayout = itemView.findViewById(R.id.coupons_flowlayout);
        couponsLayout.setMaxLineNum(1);

        contentItems = itemView.findViewById(R.id.content_items);
        setBackground();
    }

    /**
     * bindShop dereferences searchShopBean.shopInfo, so it must be non-null.
     */
    public void bindShopCard(int gridPosition, SearchShopBean searchShopBean, String keyword) {
        final Shop shop = searchShopBean.shopInfo;
        bindShop(shop);
        bindShopClick(shop, keyword);
        bindItems(searchShopBean, keyword);
    }

    /**
     * The row is hidden when there are no hot items, or when there is no video and fewer than two
     * hot items. This means at least two slots are filled whenever the row shows.
     */
    private void bindItems(SearchShopBean searchShopBean, String keyword) {
        // 1、商品，2、视频, 视频和商品一起显示的情况
        if (CollectionUtil.isEmpty(searchShopBean.hotItems)
                || (searchShopBean.videoInfo == null && (searchShopBean.hotItems != null && searchShopBean.hotItems.size() < 2))) {
            contentItems.setVisibility(View.GONE);
            return;
        }
        contentItems.setVisibility(View.VISIBLE);
        // index counts the filled slots. contentItems must hold at least three
        // ProductItemInShopItemView children, because they are cast and reused by position.
        int index = 0;
        for (; index < searchShopBean.hotItems.size() && index < 3; index++) {
            ProductItemInShopItemView item = (ProductItemInShopItemView) contentItems.getChildAt(index);
            item.setVisibility(View.VISIBLE);
            item.setData(searchShopBean, searchShopBean.hotItems.get(index), getLayoutPosition());
        }
        // The video takes the slot after the hot items only if fewer than three were filled; with
        // three hot items it is dropped.
        if (searchShopBean.videoInfo != null && index < 3) {
            ProductItemInShopItemView item = (ProductItemInShopItemView) contentItems.getChildAt(index);
            item.setVisibility(View.VISIBLE);
            item.setData(searchShopBean, searchShopBean.videoInfo, getLayoutPosition());
            index++;
        }
        // index always ends as 2 or 3. Example: one hot item plus a video, or two hot items
        // without a video, fill two slots. The third slot is then made INVISIBLE rather than GONE,
        // so it still takes its space in the row.
        if (index == 2) {
            ProductItemInShopItemView item = (ProductItemInShopItemView) contentItems.getChildAt(index);
            item.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both maps carry spoor and adsk only when they are non-empty. The tracking map uses the keys
     * shopSpoor and shopAdsk, while the route map uses shop_id, adsk and spoor.
     */
    private void bindShopClick(final Shop shop, final String keyword) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shopId = shop.shopId;
                Map<String, String> map = new HashMap<String, String>();
                map.put("shopId", shopId);
                map.put("keyWord", keyword);
                map.put("positionIndex", getItemPositionForUT() + "");
                if (!TextUtils.isEmpty(shop.spoor)) {
                    map.put("shopSpoor", shop.spoor);
                }
                if (!TextUtils.isEmpty(shop.adsk)) {
                    map.put("shopAdsk", shop.adsk);
                }
                WDUT.commitClickEvent("shopcard_toshop", map);

                Map<String, String> params = new HashMap<String, String>();
                params.put("shop_id", shopId);
                if (!TextUtils.isEmpty(shop.adsk)) {
                    params.put("adsk", shop.adsk);
                }
                if (!TextUtils.isEmpty(shop.spoor)) {
                    params.put("spoor", shop.spoor);
                }
                WDBRoute.shopDetail(v.getContext(), params);
            }
        });
    }

    /**
     * Order matters here. descContent is hidden first and shown again if the reason is non-empty
     * or the grade layout ends up with children.
     */
    private void bindShop(Shop shop) {
        shopImage.load(shop.shopLogo);
        shopNameView.setText(shop.shopName);
        bindShopTags(shop, contentIcon);

        //店铺描述区
        descContent.setVisibility(View.GONE);
        //推荐理由
        if (!TextUtils.isEmpty(shop.recommendReason)) {
            recommendReasonView.setVisibility(View.VISIBLE);
            descContent.setVisibility(View.VISIBLE);
            recommendReasonView.setText(shop.recommendReason);
        } else {
            recommendReasonView.setVisibility(View.GONE);
        }
        //店铺等级
        ShopLevelHelper.setShopLevel(shop.shopGrade, shopGradeLayout,
                AppUtil.DensityUtil.dip2px(itemView.getContext(), 12.5F));
        // The child count is checked after setShopLevel has filled the layout. If no grade view
        // was added, the description area stays hidden unless a reason was shown.
        if (shopGradeLayout.getChildCount() > 0) {
            descContent.setVisibility(View.VISIBLE);
        }

        bindCoupons(shop, couponsLayout);
    }

    /**
     * Old coupon views are removed and the row is hidden. The row is shown again as soon as any
     * tag named coupon is found, even if createTagView returns null for that tag.
     */
    private void bindCoupons(final Shop shop, final FlowLayout couponsLayout) {
        couponsLayout.removeAllViews();
        couponsLayout.setVisibility(View.GONE);

        if (!CollectionUtil.isEmpty(shop.tagList)) {
            for (FeatureTag shopTag : shop.tagList) {
                if ("coupon".equals(shopTag.name)) {
                    if (couponsLayout.getVisibility() != View.VISIBLE) {
                        couponsLayout.setVisibility(View.VISIBLE);
                    }
                    // contentIcon serves only as the parent for the inflated view's layout params;
                    // the view itself is added to couponsLayout.
                    View couponView = createTagView(shopTag, contentIcon);
                    if (couponView != null) {
                        couponsLayout.addView(couponView);
                    }
                }
            }
        }
    }

    private void bindShopTags(final Shop shop, final FlowLayout contentIcon) {
        contentIcon.removeAllViews();

        // With no matching tag the shop name width stays unlimited. Once any tag with one of the
        // three names appears, the name is capped at 150dp, even if createTagView returns null for
        // that tag.
        int maxWidth = Integer.MAX_VALUE;
        if (!CollectionUtil.isEmpty(shop.tagList)) {
            for (FeatureTag shopTag : shop.tagList) {
                if ("shop_features".equals(shopTag.name) || "brand_protection".equals(shopTag.name) || "shop_activity_tag".equals(shopTag.name)) {
                    View tagView = createTagView(shopTag, contentIcon);
                    if (tagView != null) {
                        contentIcon.addView(tagView);
                    }
                    maxWidth = AppUtil.DensityUtil.dip2px(itemView.getContext(), 150.0f);
                }
            }
        }
        shopNameView.setMaxWidth(maxWidth);
    }

    @Override
    protected void setBackground() {
        // GradientDrawable takes eight radii, an x and a y value for each of the four corners, so
        // every corner gets the same 9dp radius.
        float radius = AppUtil.DensityUtil.dip2px(itemView.getContext(),9);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadii(new float[]{radius,radius, radius,radius, radius,radius, radius, radius});
        itemView.setBackground(bg);
    }

    // 创建标签
    private View createTagView(FeatureTag shopTag, ViewGroup contentIcon) {
        // Tags of types 10, 11, 30, 50 and 60 become image views and type 20 becomes a text view.
        // Any other type, or an image type with empty data, yields null, and callers skip it.
        switch (shopTag.type) {
            case 10:
            case 11:
            case 30:
            case 50:
            case 60:
                if (!TextUtils.isEmpty(shopTag.data)) {
                    WdImageView iv = (WdImageView) LayoutInflater.from(Globals.getApplication()).
                            inflate(R.layout.wdb_search_view_tag_2, contentIcon, false);
                    // 获取网络缩放比例
                    float ratio = WDBImageRadioUtils.getImageRatio(shopTag.data, 1.0f);
                    // The aspect ratio set is the inverse of the value from getImageRatio, which
                    // is called with 1.0f as its second argument; a value of 2.0 gives 0.5. The
                    // height is fixed at 14dp and the width wraps.
                    iv.setAspectRatio(1.0f / ratio);
                    iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            AppUtil.DensityUtil.dip2px(itemView.getContext(), 14.0F)));

                    iv.load(shopTag.data);
                    return iv;
                }
                break;
            case 20:
                TextView tv = (TextView) LayoutInflater.from(Globals.getApplication()).
                        inflate(R.layout.wdb_search_view_tag_1, contentIcon, false);
                tv.setText(shopTag.data);
                // Coupon text tags get their own background and fake-bold paint; other text tags
                // keep the layout's styling.
                if ("coupon".equals(shopTag.name)) {
                    tv.setBackgroundResource(R.drawable.wdb_search_bg_coupon_tag);
                    TextPaint tp = tv.getPaint();
                    tp.setFakeBoldText(true); // 加粗
                }
                return tv;
            default:
                break;
        }
        return null;
    }
}
