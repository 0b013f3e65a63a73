/*
 * Shows one frequently visited shop with its logo, its name, an optional new-post count badge and
 * a special-follow marker, and sends a tap to one of two screens. The badge visibility chosen in
 * bindData is the state onItemClicked reads later: a visible badge opens the shop's feed detail
 * and records the tap time for the shop in FollowMsgManager, while a hidden badge opens the
 * owner's personal feed list. The page index given to bindData goes into the click tracking event.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.HistoryBaseShopInfo;
import com.fenvolin.qualator.buyer.util.FollowMsgManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class FrequentlyShopsItemView extends RelativeLayout {

    private int initialPosition;
    private HistoryBaseShopInfo shopInfo;
    private Context context;
    private WdImageView shopHeaderImage;
    private TextView shopNameView;
    private TextView feedNumView;
    private View specialAttView;
    /**
     * Page index from the latest bindData call, sent as a string in the click event.
     */
    private int pageIndex;

    public FrequentlyShopsItemView(Context context, int initialPosition) {
        super(context);
        this.context = context;
        this.initialPosition = initialPosition;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.attention_frequently_shops_item, this);
        shopHeaderImage = findViewById(R.id.img_header);
        shopNameView = findViewById(R.id.shop_name);
        feedNumView = findViewById(R.id.feed_num);
        specialAttView = findViewById(R.id.special_att);
    }

    public void bindData(HistoryBaseShopInfo info, int pageIndex) {
        shopInfo = info;
        this.pageIndex = pageIndex;
        // Without shopInfo or baseShop, the logo, name and badge keep whatever an earlier binding
        // set.
        if (shopInfo != null && shopInfo.baseShop != null) {
            ImageFetcher.loadImage(shopHeaderImage, shopInfo.baseShop.shopLogo);
            shopNameView.setText(shopInfo.baseShop.shopName);
            // The badge shows only when a count text exists and FollowMsgManager reports messages
            // for this shop id; INVISIBLE rather than GONE keeps its space in the layout.
            if (!TextUtils.isEmpty(info.dynamicNum) && FollowMsgManager.getInstance().isShopMsg(shopInfo.baseShop.shopId)) {
                feedNumView.setVisibility(View.VISIBLE);
                feedNumView.setText(info.dynamicNum);
            } else {
                feedNumView.setVisibility(View.INVISIBLE);
            }
        }
        // The marker is GONE, taking no space, unless specialCollect is true; a null shopInfo
        // hides it too.
        specialAttView.setVisibility(shopInfo != null && shopInfo.specialCollect ? View.VISIBLE : View.GONE);
        // Each bind replaces the previous listener; the handler reads the fields at tap time, not
        // at bind time.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked();
            }
        });
    }

    private void onItemClicked() {
        if (shopInfo != null && shopInfo.baseShop != null && !TextUtils.isEmpty(shopInfo.baseShop.userId)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("shopId", shopInfo.baseShop.shopId);
            // type is 1 for a special-follow shop and 0 otherwise.
            map.put("type", shopInfo.specialCollect ? "1" : "0");
            map.put("pageIndex", "" + pageIndex);
            WDUT.commitClickEvent("follow_shop", map);
            // Only INVISIBLE counts as no badge; this class sets the badge only to VISIBLE or
            // INVISIBLE.
            if (feedNumView.getVisibility() == View.INVISIBLE) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", shopInfo.baseShop.userId);
                WDBRoute.personFeedList(getContext(), params);
            } else {
                // Records the tap time for this shop and hides the badge at once, so a second tap
                // before the next bind opens the personal feed list instead.
                FollowMsgManager.getInstance().putTimeCache(shopInfo.baseShop.shopId, System.currentTimeMillis());
                feedNumView.setVisibility(INVISIBLE);
                Map<String, String> params = new HashMap<String, String>();
                params.put("shop_id", shopInfo.baseShop.shopId);
                WDBRoute.feedDisDetail(getContext(), params);
            }
        }
    }
}
