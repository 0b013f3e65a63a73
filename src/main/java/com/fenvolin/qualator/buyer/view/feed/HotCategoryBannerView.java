/*
 * Shows up to three product cards side by side in a hot-item or points-item row. setSource picks
 * the mode and source tag, and setPage sets the page number; both fields are read while setData
 * binds the cards and again on each click, so they should be set before setData. Each card shows
 * an image, price with points, a name, an attribute label that depends on the mode and an ad
 * marker. A click reports a mode-specific tracking event, then opens the goods detail page.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.HomeHotCategoryBean;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.util.PriceUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotCategoryBannerView extends LinearLayout {
    /**
     * Filled by init from the three item views of the inflated layout, in on-screen order.
     */
    private View[] itemViews = new View[3];
    private String pageIndex;
    private String from;
    private int page;
    private boolean isHotItem;
    public HotCategoryBannerView(Context context) {
        super(context);
        init();
    }

    public HotCategoryBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HotCategoryBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_hot_category_banner_view, this);
        this.setOrientation(LinearLayout.HORIZONTAL);
        itemViews[0] = findViewById(R.id.item_view1);
        itemViews[1] = findViewById(R.id.item_view2);
        itemViews[2] = findViewById(R.id.item_view3);
    }

    public void setPageIndex(String pageIndex){
        this.pageIndex = pageIndex;
    }

    public void setSource(String from,boolean isHotItem){
        this.from = from;
        this.isHotItem = isHotItem;

    }

    public void setPage(int page){
        this.page =page;
    }

    public void setData(List<HomeHotCategoryBean.HotCategoryItem> itemList) {
        // A null or empty list returns early and leaves the cards as previously bound.
        if(itemList==null||itemList.size()==0){
            return;
        }
        // Items past the third are ignored. Every slot with no item is hidden.
        for (int i = 0; i < itemViews.length; i++) {
            if (i >= itemList.size()) {
                // INVISIBLE keeps the slot's width, so one or two items stay in their left-hand
                // positions.
                itemViews[i].setVisibility(View.INVISIBLE);
                continue;
            }
            itemViews[i].setVisibility(View.VISIBLE);
            bindItem(itemViews[i], itemList.get(i),i);
        }
    }


    private void bindItem(View view, final HomeHotCategoryBean.HotCategoryItem item,final int index) {
        // A null entry in the list hides only that card.
        if (item == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            WdImageView itemImg = view.findViewById(R.id.item_img);
            TextView itemPrice = view.findViewById(R.id.item_price);
            TextView itemOriginPrice = view.findViewById(R.id.origin_price);
            TextView itemName = view.findViewById(R.id.item_name);
            TextView itemAttr = view.findViewById(R.id.item_attribute);
            View adview = view.findViewById(R.id.ad_icon);
            // Without a picture URL the previously loaded image remains.
            if (!TextUtils.isEmpty(item.picUrl)) {
                ImageFetcher.loadImage(itemImg, item.picUrl);
            }
            if(isHotItem){
                // Current price, original price and points are formatted together; the flag
                // argument is true only when the item carries more than zero points.
                PriceUtil.setPointPrice(itemPrice, null, item.getFormatItemPrice(),
                        item.getFormatItemOriginalPrice(),
                        item.getPointPriceFormat(), item.getItemPoint(),getResources()
                                .getString(R.string.wdb_rmb), item.getItemPoint() > 0, "积分");
            }else{
                PriceUtil.setPointPrice(itemPrice, null, item.getFormatItemPrice(),
                        item.getFormatItemOriginalPrice(),
                        item.getPointPriceFormat(), item.getItemPoint(), getResources()
                                .getString(R.string.wdb_rmb), item.getItemPoint() > 0, "积分");

            }
            // An empty name leaves the previous text in place.
            if (!TextUtils.isEmpty(item.itemName)) {
                itemName.setText(item.itemName);
            }
            // The label appears when the item has sales or a deduction title. Hot mode shows the
            // sales count on a white-text badge, the other mode the deduction title in yellow. A
            // hot item with only a title therefore shows a count of 0, and a points item with only
            // sales shows an empty title.
            if (item.sold > 0||!TextUtils.isEmpty(item.pointDeductTitle)) {
                if(isHotItem){
                    itemAttr.setText("最近热销" + item.sold);
                    itemAttr.setBackgroundResource(R.drawable.bg_hot_cate_attribute);
                    itemAttr.setTextColor(getContext().getResources().getColor(R.color.wdb_white));
                }else{
                    itemAttr.setText(item.pointDeductTitle);
                    itemAttr.setBackgroundResource(R.drawable.bg_hot_cate_dark);
                    itemAttr.setTextColor(getContext().getResources().getColor(R.color.wdb_yellow3));
                }
                itemAttr.setVisibility(View.VISIBLE);
            } else {
                itemAttr.setVisibility(View.GONE);
            }
            // The literal string "null" counts as no ad key, the same as an empty one.
            if (!TextUtils.isEmpty(item.adsk) && !"null".equals(item.adsk)) {
                adview.setVisibility(VISIBLE);
            } else {
                adview.setVisibility(GONE);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking position counts from one: item 2 on page 1 gives (2+1)*(1+1) =
                    // 6.
                    Map<String, String> param = new NullMap<>();
                    param.put("itemId", item.itemId);
                    param.put("from", from);
                    param.put("index", String.valueOf((index+1)*(page+1)));
                    param.put("spoor", item.spoor);
                    // Only hot-mode clicks put the ad key into the tracking event.
                    if(isHotItem){
                        param.put("adsk",item.adsk);
                        WDUT.commitClickEvent("find_hotitem", param);
                    }else{
                        WDUT.commitClickEvent("find_vpointItem", param);
                    }
                    // Navigation always gets the product id, ad key and spoor, whatever the mode.
                    Map<String, String> params = new HashMap<>();
                    params.put("product_id", item.itemId);
                    params.put("adsk", item.adsk);
                    params.put("spoor", item.spoor);
                    WDBRoute.goodsDetail(getContext(), params);
                }
            });
        }
    }
}
