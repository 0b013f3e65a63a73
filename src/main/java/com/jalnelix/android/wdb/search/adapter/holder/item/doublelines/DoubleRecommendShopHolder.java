/*
 * Renders a recommended-shop card in the two-column search results and handles its follow and open
 * actions. bind reads the SearchItem's shopCard and fills in the background, logo, tag badge, name
 * and fan count. It labels the button by follow state and then sets click listeners on the button
 * and on the whole card. For a shop not yet followed, the button goes through the login check to
 * collectShop2, which sends the follow request. On a positive result it marks the shop as followed
 * and relabels the button, so the next tap opens the shop instead. Opening a shop goes through Nav
 * and is reported by trackShopClick.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item.doublelines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.SearchItemBaseHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.shop.RecommendShop;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.android.wdb.search.util.ImageRatioUtil;
import com.jalnelix.android.wdb.search.util.ToastUtils2;
import com.qualator.wdimage.imagelib.fetch.FetchImgForView;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.view.blur.FetchImgForAllBitmapBlurLoad;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 推荐店铺
 */

public class DoubleRecommendShopHolder extends SearchItemBaseHolder {
    /**
     * Views are looked up once in the constructor and reused on every bind of a recycled holder.
     */
    View cardView;
    WdImageView shopBgView;
    WdImageView shopLogoView;
    WdImageView shopTagView;
    TextView shopNameText;
    TextView fansText;
    TextView enterShopText;

    public DoubleRecommendShopHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_rec_shop_single, parent, false));
        cardView = itemView.findViewById(R.id.card_view);

        shopBgView = itemView.findViewById(R.id.iv_shop_bg);
        shopLogoView = itemView.findViewById(R.id.iv_shop_logo);
        shopTagView = itemView.findViewById(R.id.iv_shop_tag);
        shopNameText = itemView.findViewById(R.id.tv_shop_name);
        fansText = itemView.findViewById(R.id.tv_shop_fans);
        enterShopText = itemView.findViewById(R.id.tv_enter_shop);
    }

    /**
     * Returns without touching the views when the item or its shopCard is null, so the views keep
     * whatever the previous bind set.
     */
    public void bind(final SearchItem searchItem) {
        if (searchItem == null || searchItem.shopCard == null) {
            return;
        }
        final RecommendShop shop = searchItem.shopCard;

        // The background uses shopBackgroundPic when it is set and otherwise falls back to a
        // blurred logo; see loadShopImage.
        loadShopImage(shopBgView, shop);
        if (!TextUtils.isEmpty(shop.shopLogo))
            shopLogoView.load(shop.shopLogo);
        loadScaledImage(shopTagView, shop.shopTag);
        shopNameText.setText(shop.shopName);
        fansText.setText(String.format("粉丝：%s", NumberFormatUtil.formatCount(shop.fansCount)));
        // The label follows hasFollowed, which collectShop2 sets to true after a successful
        // follow.
        enterShopText.setText(shop.hasFollowed ? "进店" : "关注");

        // Listeners are replaced on each bind and capture this bind's shop, so a recycled holder
        // acts on the shop it currently shows.
        enterShopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasFollowed is read at click time, so after a follow succeeds this same listener
                // switches to opening the shop.
                if (shop.hasFollowed) { //已关注，进店
                    openUrl(v.getContext(), shop.shopDetailPageUrl);
                    trackShopClick(shop);
                } else {          //未关注，关注店铺
                    followShop(v.getContext(), shop);
                }
            }
        });

        // A tap anywhere else on the card opens the shop whatever the follow state.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(v.getContext(), shop.shopDetailPageUrl);
                trackShopClick(shop);
            }
        });
    }

    /**
     * Fixes the height at 15dp and sets the width to that height times the ratio ImageRatioUtil
     * gives for the URL. For example, with a ratio of 2.0 on a density-3 screen the height is 45px
     * and the width is (int)(45 * 2.0) = 90px. An empty URL leaves the view and its size
     * unchanged.
     */
    private void loadScaledImage(WdImageView logoView, String imgUrl) {
        if (TextUtils.isEmpty(imgUrl))
            return;
        float ratio = ImageRatioUtil.getImageRatio(imgUrl);
        int desiredHeight = AppUtil.DensityUtil.dip2px(logoView.getContext(), 15f);
        logoView.load(imgUrl);
        ViewGroup.LayoutParams params = logoView.getLayoutParams();
        params.width = (int) (desiredHeight * ratio);
        params.height = desiredHeight;
        logoView.setLayoutParams(params);
    }

    /**
     * Stops when the login check fails, so only a logged-in user reaches collectShop2.
     */
    private void followShop(Context context, RecommendShop shop) {
        if (!LoginHelper.checkLogin(context, null)) {
            return;
        }
        collectShop2(shop);
    }

    private void openUrl(Context context, String url) {
        Nav.from(context).toUri(url);
    }

    /**
     * Uses the background picture when it is set; otherwise it uses the logo and sets
     * isUseDefaultLogo so that loadImage applies the blur fetch behaviour. With neither set,
     * nothing is loaded.
     */
    private void loadShopImage(WdImageView shopImage, RecommendShop shop) {
        String imgSrc = null;
        boolean isUseDefaultLogo = false;
        if (TextUtils.isEmpty(shop.shopBackgroundPic)) {
            if (TextUtils.isEmpty(shop.shopLogo))
                return;
            imgSrc = shop.shopLogo;
            isUseDefaultLogo = true;
        } else {
            imgSrc = shop.shopBackgroundPic;
        }
        loadImage(shopImage, imgSrc, isUseDefaultLogo);
    }

    /**
     * Any exception from building the fetcher or loading is caught and printed, so a bad URL
     * leaves the image unloaded instead of ending the bind.
     */
    private void loadImage(WdImageView imageView, String imgUrl, boolean isUseDefaultLogo) {
        try {
            WdFetcherBuilder builder = WdFetcherBuilder.newBuilderForH5Url(imgUrl);
            if (isUseDefaultLogo) {
                builder.setFetchBehavior(FetchImgForAllBitmapBlurLoad.getInstance());
            } else {
                builder.setFetchBehavior(FetchImgForView.getInstance());
            }
            imageView.load(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bitmap转换为Drawable
     *
     * @param bitmap Bitmap
     * @return Drawable
     */
    public static BitmapDrawable toDrawable(Bitmap bitmap) {
        // A null bitmap gives null instead of a drawable.
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    /**
     * Sends the follow request through SyveVanControlCenter and reports the follow click right
     * away, without waiting for the request to finish.
     */
    private void collectShop2(RecommendShop shop) {
        UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
        request.shopId = String.valueOf(shop.shopId);
        SyveVanControlCenter.getInstance().collectShop(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object response) {
                this.handleCollectResult(status, (MoveClassifyResponse) response);
            }

            void handleCollectResult(ThorStatus status, MoveClassifyResponse response) {

                // Either hasCollect or success counts as followed. Updating shop.hasFollowed keeps
                // the model in step with the button for later clicks and rebinds.
                if ((response.hasCollect) || (response.success)) {
                    shop.hasFollowed = true;
                    enterShopText.setText("进店");
                    ToastUtils2.show(AppUtil.getAppContext(), "关注成功！\n可在 「首页-关注」 看上新动态哦");
                } else {
                    ToastUtils2.show(AppUtil.getAppContext(), "关注失败");
                }
            }

            @Override
            public void onFailure(ThorException thorException) {
                // A failed request shows the exception's description as a toast and leaves the
                // follow state unchanged.
                ToastUtils2.show(AppUtil.getAppContext(), thorException.getDescription());
            }
        }, false);

        // A JSONException while filling the properties is printed, and the event is still sent
        // with whatever was put before it.
        JSONObject propMap = new JSONObject();
        try {
            propMap.put("followType", "1");
            propMap.put("type", "1");
            propMap.put("especiallyType", 0);
            propMap.put("userId", shop.shopId);
            propMap.put("actionName", "go_follow");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("follow", propMap);
    }

    /**
     * Builds the shopFeedCard click event from the shop id and a type of "1" when followed or "0"
     * otherwise. It also joins the item ids, each with a leading underscore, so items 11 and 22
     * give "_11_22". The itemId key is left out when the list is null or empty, and a null shop
     * sends the event with no arguments.
     */
    private static void trackShopClick(RecommendShop shop) {
        Map<String, Object> utArgs = new HashMap<>();
        if (shop != null) {
            utArgs.put("shopId", shop.shopId);
            utArgs.put("type", shop.hasFollowed ? "1" : "0");
            StringBuilder itemIds = new StringBuilder();
            if (shop.itemList != null && shop.itemList.size() > 0) {
                for (int i = 0; i < shop.itemList.size(); i++) {
                    itemIds.append("_").append(shop.itemList.get(i).itemId);
                }
                utArgs.put("itemId", itemIds.toString());
            }
        }
        WDUT.trackClickEvent("shopFeedCard", utArgs);
    }
}
