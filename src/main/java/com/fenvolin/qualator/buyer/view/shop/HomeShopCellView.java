/*
 * Shows one featured shop card with background, logo, name and a favourites count, and opens the
 * shop on tap. The constructor stores the tag id, level index, position and tracking parameters
 * before initViews, because the click handler built there reads them later. On click, openShop
 * routes to the shop detail page with the shop id and tracking keys. It then commits one of two
 * click events, chosen by the position value.
 */
package com.fenvolin.qualator.buyer.view.shop;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.WdutParams;
import com.fenvolin.qualator.buyer.model.shop.HomeTagShopBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * 为你精心挑选的商店列表展示item
 */
public class HomeShopCellView extends RelativeLayout {

    private Context context;
    private WdImageView backgroundView;
    private WdImageView logoView;
    private TextView nameView;
    private TextView watchNumView;
    /**
     * Passed to openShop as the event type: 1 selects the one-level tag event, and any other value
     * selects the discover-page event.
     */
    private int position = 0;
    /**
     * Null until setData; a click before then, or after binding null, does nothing.
     */
    private HomeTagShopBean shop;
    private String tagId;
    /**
     * May be null; then the adsk, actionId, from, spoor and pageIndex keys are left out of every
     * map.
     */
    private WdutParams wdutParams;

    //上层标签发生用户行为的标签的层数
    private int levelIndex;

    public HomeShopCellView(Context context, int levelIndex, String tagId, int position, WdutParams wdutParams) {
        super(context);

        this.context = context;
        this.levelIndex = levelIndex;
        this.position = position;
        this.tagId = tagId;
        this.wdutParams = wdutParams;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(this.context).inflate(R.layout.wdb_home_tab_shops_item, this, true);

        // Right after construction the view normally has no parent and so no layout params, giving
        // the first branch; either way the size is the wdb_single_tag dimensions rounded to whole
        // pixels.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new LayoutParams(Math.round(getResources().getDimension(R.dimen.wdb_single_tag_width)),
                Math.round(getResources().getDimension(R.dimen.wdb_single_tag_height)));
        } else {
            params.width = Math.round(getResources().getDimension(R.dimen.wdb_single_tag_width));
            params.height = Math.round(getResources().getDimension(R.dimen.wdb_single_tag_height));

        }
        setLayoutParams(params);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.single_tag_shadow));
        // 4 dp converted to pixels, e.g. 8 px at a density of 2, applied on all four sides so the
        // content sits inside the shadow background.
        int padding = AppUtil.DensityUtil.dip2px(getContext(), 4);
        setPadding(padding, padding, padding, padding);

        backgroundView = findViewById(R.id.shop_background);
        logoView = findViewById(R.id.shop_logo);
        nameView = findViewById(R.id.shop_name);
        watchNumView = findViewById(R.id.watch_num);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openShop(position);
            }
        });
    }

    public void setData(HomeTagShopBean shop) {

        this.shop = shop;
        // A null shop clears the field but leaves the old images and texts on screen.
        if (this.shop != null) {
            logoView.showImgWithUri(this.shop.shopLogo);
            backgroundView.showImgWithUri(this.shop.shopBgImgUrl);
            nameView.setText(this.shop.shopName);
            // Only a null collectCount empties the count text; any other value is formatted and
            // given the "人收藏" suffix.
            if (shop.collectCount != null) {
                watchNumView.setText(this.shop.getFormatNum() + "人收藏");
            } else {
                watchNumView.setText("");
            }
        }
    }

    /**
     * 打开店铺
     *
     * @param type 上报类型，1为一级标签店铺，其他为发现页收藏店铺
     */
    private void openShop(int type) {

        if (shop != null) {
            // Navigation needs a non-empty shop id, but the click event below is still committed
            // without one.
            if (!TextUtils.isEmpty(shop.shopId)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("shop_id", this.shop.shopId);
                if (wdutParams != null) {
                    params.put("adsk", wdutParams.adsk);
                    params.put("actionId", wdutParams.actionId);
                }
                WDBRoute.shopDetail(this.context, params);
            }

            // Example: a cell built with position 1 commits onetag_shop with tagId. A cell built
            // with position 0 commits find_scard_collect_shop and sends the same tagId under
            // groupId.
            if (type == 1) {
                //一级标签店铺点击
                Map<String, String> tagHomeParams = new HashMap<String, String>();
                tagHomeParams.put("tagId", tagId);
                tagHomeParams.put("shopId", shop.shopId);
                if (wdutParams != null) {
                    tagHomeParams.put("from", wdutParams.sourceType);
                    tagHomeParams.put("spoor", wdutParams.spoor);
                    // The int page index becomes a string by concatenation, e.g. 3 becomes "3".
                    tagHomeParams.put("pageIndex", wdutParams.pageIndex + "");
                }
                tagHomeParams.put("levelIndex", levelIndex + "");
                WDUT.commitClickEvent("onetag_shop", tagHomeParams);
            } else {
                //发现页收藏店铺点击
                Map<String, String> discoverParams = new HashMap<String, String>();
                discoverParams.put("groupId", tagId);
                discoverParams.put("shopId", shop.shopId);
                if (wdutParams != null) {
                    discoverParams.put("from", wdutParams.sourceType);
                    discoverParams.put("spoor", wdutParams.spoor);
                    discoverParams.put("pageIndex", wdutParams.pageIndex + "");
                }
                discoverParams.put("levelIndex", levelIndex + "");
                WDUT.commitClickEvent("find_scard_collect_shop", discoverParams);
            }
        }
    }
}
