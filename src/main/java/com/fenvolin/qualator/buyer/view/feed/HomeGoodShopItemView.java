/*
 * Shows one recommended-shop tile with three product pictures, the shop logo, the shop name and a
 * favourite count. All the work happens in the constructor: the tile is sized from the screen
 * width, the layout is inflated, a click handler is attached and bindData fills the views from the
 * shop info passed in. If binding throws, for example because the shop has fewer than three top
 * items, the tile hides itself rather than showing partial content.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.RecommendShopInfoBean;
import com.fenvolin.qualator.buyer.model.TopCommodityBean;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页 好店推荐 商品图片view
 */
public class HomeGoodShopItemView extends LinearLayout {

    private WdImageView picture1;
    private WdImageView picture2;
    private WdImageView picture3;
    private WdImageView shopPicture;
    private LinearLayout morePicture;

    private RecommendShopInfoBean shopInfo;

    private TextView shopNameView;
    private TextView collectView;
    private Context context;
    private int position;

    public HomeGoodShopItemView(Context context, RecommendShopInfoBean shopInfo, int position) {
        super(context);
        this.context = context;
        this.shopInfo = shopInfo;
        this.position = position;
        initViews();
    }

    private void initViews() {

        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Sizing matches the more tile: 165/375 of the screen width and nearly square, e.g. 475 by
        // 472 px on a 1080 px screen.
        width = width * 165 / 375;
        int height = width * 164 / 165;
        LayoutParams params = new LayoutParams(width, height);
        setLayoutParams(params);
        LayoutInflater.from(context).inflate(R.layout.wdb_home_good_shop_item, this,
                true);
        morePicture = findViewById(R.id.more_picture);
        picture1 = morePicture.findViewById(R.id.shop_picture1);
        picture2 = morePicture.findViewById(R.id.shop_picture2);
        picture3 = morePicture.findViewById(R.id.shop_picture3);
        shopPicture = findViewById(R.id.shop_picture);
        shopNameView = findViewById(R.id.good_shop_name);
        collectView = findViewById(R.id.good_shop_collect);
        // Taps are ignored when the shop has no id. Otherwise a DT_goodshop event with the shop
        // id, tile position and spoor is logged before the shop page opens. Concatenating with an
        // empty string turns a null spoor into the text "null".
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            //  首页-好店详情
                if (!TextUtils.isEmpty(shopInfo.getShopId())) {
                    Map<String, String> utMapshop = new HashMap<String, String>();
                    utMapshop.put("shopId", shopInfo.getShopId());
                    utMapshop.put("index", position + "");
                    utMapshop.put("spoor", shopInfo.getSpoor() + "");
                    WDUT.commitClickEvent("DT_goodshop", utMapshop);
                    Map<String, String> routerParamMap = new HashMap<String, String>();
                    routerParamMap.put("shop_id", shopInfo.getShopId());
                    WDBRoute.shopDetail(context,routerParamMap);
                }
            }
        });
        // Any exception from bindData, such as a missing or short top-item list or a failed cast,
        // hides the tile.
        try {
            bindData();
        } catch (Exception e) {
            HomeGoodShopItemView.this.setVisibility(GONE);
        }

    }

    /**
     * Expects at least three TopCommodityBean entries in topItems. When called outside the
     * constructor's try block, its exceptions reach the caller.
     */
    public void bindData() {
        loadImage(picture1, ((TopCommodityBean) shopInfo.getTopItems().get(0)).getItemMainPic());
        loadImage(picture2, ((TopCommodityBean) shopInfo.getTopItems().get(1)).getItemMainPic());
        loadImage(picture3, ((TopCommodityBean) shopInfo.getTopItems().get(2)).getItemMainPic());
        loadImage(shopPicture, shopInfo.getShopLogo());
        shopNameView.setText(shopInfo.getShopName());
        collectView.setText("有" + shopInfo.getShopFavor() + "人收藏");
    }


    private void loadImage(WdImageView imageView, String imageUrl) {
        try {
            // Images are requested at 220 by 220. Any exception is swallowed, so one failed
            // picture does not stop the remaining loads.
            ImageFetcher.loadResizedImage(imageView, imageUrl, 220, 220);
        } catch (Exception e) {

        }
    }

}
