/*
 * Renders one full-cut shop card with a fixed size of 240 by 133 dp. The constructor inflates the
 * layout, sizes and pads the card, and looks up its child views. setData then fills in the logo,
 * the name, up to four top-item images and, for type 31 only, a sale line. The tracking
 * parameters, position and type are fixed at construction, while the bound item is replaced on
 * each setData call. A tap anywhere on the card goes through onShopClick, which logs a click event
 * and, when the shop has an id, opens the shop detail page.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.FeedFullCutModel;
import com.fenvolin.qualator.buyer.model.feed.WdutParams;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.UpdateDiscountItem;
import com.fenvolin.qualator.buyer.widget.WeiShopUpdateDiscountView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class HomeFullCutView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private FeedFullCutModel.FullCutItemBean data;
    private WdImageView shopLogoView;
    private TextView shopNameView, saleTextView;
    private View shopAreaView;
    private int position;
    private WdutParams utParams;
    private WeiShopUpdateDiscountView discountView;
    /**
     * Slots are filled by index from itemIds, so both arrays are kept at four entries.
     */
    private UpdateDiscountItem[] discountItems = new UpdateDiscountItem[4];
    private static final int[] itemIds = new int[]{
            R.id.wdb_item_one,
            R.id.wdb_item_two,
            R.id.wdb_item_three,
            R.id.wdb_item_four
    };
    private int fullCutType;

    public HomeFullCutView(Context context, int position, WdutParams utParams, int fullCutType) {
        super(context);
        this.context = context;
        this.position = position;
        this.utParams = utParams;
        this.fullCutType = fullCutType;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.wdb_home_full_cut_item, this, true);
        // A newly constructed view normally has no layout params yet, so the null branch is the
        // usual path; either way the card ends up 240 by 133 dp.
        ViewGroup.LayoutParams linearLayoutParams = getLayoutParams();
        if (linearLayoutParams == null) {
            linearLayoutParams = new LayoutParams(
                    AppUtil.DensityUtil.dip2px(context, 240),
                    AppUtil.DensityUtil.dip2px(context, 133));
        } else {
            linearLayoutParams.width = AppUtil.DensityUtil.dip2px(context, 240);
            linearLayoutParams.height = AppUtil.DensityUtil.dip2px(context, 133);
        }
        setLayoutParams(linearLayoutParams);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.single_tag_shadow));
        int padding = AppUtil.DensityUtil.dip2px(getContext(), 4);
        setPadding(padding, padding, padding, 0);
        setOrientation(VERTICAL);
        findViews();
    }

    private void findViews() {
        shopLogoView = findViewById(R.id.shop_logo);
        shopNameView = (TextView) findViewById(R.id.shop_name);
        shopAreaView = findViewById(R.id.shop_area);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onShopClick();
            }
        });
        discountView = findViewById(R.id.wdb_update_discount_view);
        // Bounding the loop by both lengths means a size mismatch between the arrays cannot index
        // past either one.
        for (int i = 0; i < discountItems.length && i < itemIds.length; i++) {
            discountItems[i] = (UpdateDiscountItem)findViewById(itemIds[i]);
        }
        saleTextView = (TextView) findViewById(R.id.full_cut_tv);
    }

    public void setData(FeedFullCutModel.FullCutItemBean data) {
        this.data = data;

        // A null item returns right after clearing the stored data, leaving the previously shown
        // logo, name and images in place.
        if (this.data == null) {
            return;
        }
        //加载图标
        if (!TextUtils.isEmpty(this.data.shopLogo)) {
            // An empty logo URL skips the load, so whatever image was already in the view stays;
            // an empty name likewise keeps the old text.
            ImageFetcher.loadImage(shopLogoView, this.data.shopLogo);
        }
        //名字
        if (!TextUtils.isEmpty(this.data.shopName)) {
            shopNameView.setText(this.data.shopName);
        }
        //头图商品
        bindTopItems();
        // The sale line appears only when the text is present and the type is 31; otherwise it is
        // set to GONE and takes no space.
        if (!TextUtils.isEmpty(this.data.saleText) && fullCutType == 31) {
            saleTextView.setText(this.data.saleText);
            saleTextView.setVisibility(View.VISIBLE);
        } else {
            saleTextView.setVisibility(View.GONE);
        }
    }

    private void bindTopItems() {
        // Without top items, the whole discount strip is hidden.
        if (data.topItems != null && !data.topItems.isEmpty()) {
            discountView.setVisibility(View.VISIBLE);
            discountView.setGap(2);
            int topItemsSize = data.topItems.size();
            discountView.setSize(topItemsSize);
            WeiShopUpdateDiscountView.Policy policy = WeiShopUpdateDiscountView.Policy.MUTIPLE_TEST_C;
            // The size passed last is always four, so the strip is laid out with four slots
            // whatever the item count; slots with no item are hidden in the loop below.
            discountView.setSize(4);//控件使用四个坑位布局
            discountView.setPolicy(policy);
            // Example: with two top items, slots 0 and 1 load images and slots 2 and 3 are hidden;
            // items after the fourth are never shown.
            for (int i = 0; i < 4; i++) {
                if (i >= topItemsSize) {
                    discountItems[i].setVisibility(View.GONE);
                } else {
                    FeedFullCutModel.FullCutItem fullCutItem = data.topItems.get(i);
                    discountItems[i].setVisibility(View.VISIBLE);
                    discountItems[i].loadImage(fullCutItem.itemPic, i);
                }

            }
        } else {
            discountView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
    }

    private void onShopClick() {
        // Clicks before any data is bound do nothing.
        if (data != null) {
            //首页优惠店铺点击埋点
            Map<String, String> params = new HashMap<String, String>();
            params.put("shopId", data.shopId);
            params.put("from", String.valueOf(utParams.sourceType));
            // The event is logged even when shopId is empty, but navigation happens only with a
            // non-empty id. Type 31 logs find_reduceshop and any other type logs find_themeshop.
            WDUT.commitClickEvent(fullCutType == 31 ? "find_reduceshop" : "find_themeshop", params);
            if (!TextUtils.isEmpty(data.shopId)) {
                Map<String, String> routerParamMap = new HashMap<String, String>();
                routerParamMap.put("shop_id", data.shopId);
                // adsk and actionId are forwarded to the shop page only when tracking parameters
                // were supplied.
                if (utParams != null) {
                    routerParamMap.put("adsk", utParams.adsk);
                    routerParamMap.put("actionId", utParams.actionId);
                }
                WDBRoute.shopDetail(context, routerParamMap);
            }
        }
    }
}
