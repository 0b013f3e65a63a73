/*
 * Shows one tile inside a shop search card, either as a product or as a video entry. Each setData
 * overload first resets which of the image, player, play icon and price text are visible, because
 * the same view may be bound to either kind. It then loads the content and sets a click listener.
 * The listener navigates to the product detail or feed detail and commits a click event tagged
 * with the shop id and tile position.
 */
package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vdplayer.view.EmptyMediaPanel;
import com.jalnelix.android.wdb.business.common.video.CommonVideoView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.model.response.shop.SearchShopBean;
import com.jalnelix.android.wdb.search.model.response.shop.VideoInfo;
import com.jalnelix.android.wdb.search.util.PriceFormatter;

import java.util.HashMap;
import java.util.Map;

public class ProductItemInShopItemView extends RelativeLayout {

    public WDImageView itemImage;
    public CommonVideoView videoPlayerView;
    public ImageView ivPlay;
    public TextView tvDesc;

    public ProductItemInShopItemView(Context context) {
        super(context);
        init();
    }

    public ProductItemInShopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProductItemInShopItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_search_sub_view_shop,this);
        itemImage = findViewById(R.id.item_image);
        videoPlayerView = findViewById(R.id.video_player_view);
        // Gives the player an EmptyMediaPanel when the view is created, before any video id is
        // set.
        videoPlayerView.setMediaPanel(new EmptyMediaPanel(this.getContext()));
        ivPlay = findViewById(R.id.iv_play);
        tvDesc = findViewById(R.id.tv_desc);

        AppUtil.setTypeface(Typeface.BOLD,tvDesc);
    }

    /**
     * Product mode: the tile shows the main picture and the formatted price, with the player and
     * play icon hidden. The shop's shopInfo is only read when the tile is clicked, so it must not
     * be null by then.
     */
    public void setData(final SearchShopBean shop, final SearchItemDO searchItemDO, final int positionIndex) {
        videoPlayerView.setVisibility(GONE);
        ivPlay.setVisibility(GONE);

        itemImage.setVisibility(VISIBLE);
        tvDesc.setVisibility(VISIBLE);

        itemImage.load(searchItemDO.itemMainPic);
        // Uses the same formatting as the ranking slots: itemPrice divided by 100, after a "¥"
        // sign.
        tvDesc.setText("¥" + PriceFormatter.format(searchItemDO.itemPrice / 100d));

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                //跳转商品详情
                Map<String, String> extMap = new HashMap<>();
                // The item id goes in under both "product_id" and "itemId". Both keys are passed
                // to goodsDetail along with the shop, adsk and spoor values.
                extMap.put("product_id", searchItemDO.itemId);
                extMap.put("itemId", searchItemDO.itemId);
                extMap.put("shopId", searchItemDO.shopId);
                extMap.put("adsk", searchItemDO.adsk);
                extMap.put("spoor", searchItemDO.spoor);

                WDBRoute.goodsDetail(getContext(), extMap);

                //UT埋点
                Map<String, String> args = new HashMap<>(3);
                args.put("shopId", shop.shopInfo.shopId);
                args.put("itemId", searchItemDO.itemId);
                args.put("positionIndex", "" + positionIndex);
                // spoor and adsk are added to the event only when they are not empty. The video
                // click below always adds them.
                if (!TextUtils.isEmpty(searchItemDO.spoor)) {
                    args.put("spoor", searchItemDO.spoor);
                }
                if (!TextUtils.isEmpty(searchItemDO.adsk)) {
                    args.put("adsk", searchItemDO.adsk);
                }
                WDUT.commitClickEvent("shopcard_item", args);
            }
        });

    }

    /**
     * Video mode: the play icon is shown and the price text is hidden. The branch below decides
     * whether a cover image or the player itself is shown.
     */
    public void setData(final SearchShopBean shop, final VideoInfo videoInfo, final int positionIndex) {
        ivPlay.setVisibility(VISIBLE);
        tvDesc.setVisibility(GONE);

        // A non-empty imgUrl shows the image view. An empty one shows the player and loads it by
        // videoId instead.
        if(!TextUtils.isEmpty(videoInfo.imgUrl)){
            videoPlayerView.setVisibility(GONE);
            itemImage.setVisibility(VISIBLE);
            itemImage.load(videoInfo.imgUrl);
        }else{
            videoPlayerView.setVisibility(VISIBLE);
            ivPlay.setVisibility(VISIBLE);
            videoPlayerView.setVideoId(videoInfo.videoId);
        }


        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the feed detail with the feed id, author id, adsk and spoor joined into
                // the query string as they are.
                Nav.from(getContext()).toUri(
                        "weidianbuyer://wdb/feed_detail?feedId=" + videoInfo.id + "&authorId=" + videoInfo.authorId + "&adsk=" + videoInfo.adsk + "&spoor=" + videoInfo.spoor);

                //UT埋点
                Map<String, String> args = new HashMap<>(3);
                // Logs every video field without an emptiness check, unlike the product click.
                args.put("shopId", shop.shopInfo.shopId);
                args.put("feedId", videoInfo.id);
                args.put("adsk", videoInfo.adsk);
                args.put("spoor", videoInfo.spoor);
                args.put("videoId", videoInfo.videoId);
                args.put("positionIndex", "" + positionIndex);
                WDUT.commitClickEvent("shopcard_dynamic", args);
            }
        });

    }
}
