/*
 * Collects helpers for recommend cards: price text formatting, exposure tracking events, claiming
 * a shop coupon, and pre-fetching card images. The three commit methods build a string map of the
 * given fields and send it through spoorTraceBuilderFactory, which stamps event id 2201 and the
 * current page. preFetchImages is gated by the PreFetchImg config switch. It requests each picture
 * at the size reported by the same width and height helpers that describe a card, so fetched
 * bitmaps match the card size.
 */
package com.jalnelix.android.wdb.business.common.recommend.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.common.recommend.model.request.FetchShopCouponReq;
import com.jalnelix.android.wdb.business.common.recommend.model.response.FetchShopCouponResp;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

import java.util.HashMap;
import java.util.List;

public class RecommendUtil {
    /**
     * Null or empty input is returned unchanged instead of being passed to PriceUtil.
     */
    public static String doublePrecision(String price) {
        if (TextUtils.isEmpty(price)) {
            return price;
        }
        return PriceUtil.getPriceString(price);
    }

    public static void commitGuessLike(String spoor, String adsk, String shopId, String itemId, int index, String type) {
        HashMap<String, String> args = new HashMap<>();
        // spoor and index are always sent, spoor even when it is null or empty; the other fields
        // are added only when non-empty.
        args.put("spoor", spoor);
        if (!TextUtils.isEmpty(adsk)) {
            args.put("adsk", adsk);
        }
        if (!TextUtils.isEmpty(shopId)) {
            args.put("shopId", shopId);
        }
        if (!TextUtils.isEmpty(itemId)) {
            args.put("itemId", itemId);
        }
        args.put("index", String.valueOf(index));
        if (!TextUtils.isEmpty(type)) {
            args.put("type", type);
        }
        WDUT.commitEvent(spoorTraceBuilderFactory(args));
    }

    /**
     * Group variant: groupId travels under the key clusterName, and no index is sent.
     */
    public static void commitGuessLikeGroup(String groupId, String spoor, String shopId, String itemId, String type) {
        HashMap<String, String> args = new HashMap<>();
        args.put("spoor", spoor);
        if (!TextUtils.isEmpty(shopId)) {
            args.put("shopId", shopId);
        }
        if (!TextUtils.isEmpty(itemId)) {
            args.put("itemId", itemId);
        }
        if (!TextUtils.isEmpty(groupId)) {
            args.put("clusterName", groupId);
        }
        if (!TextUtils.isEmpty(type)) {
            args.put("type", type);
        }
        WDUT.commitEvent(spoorTraceBuilderFactory(args));
    }


    public static final int WD_UT_ITEM_EXPOSURE_EVENT_ID = 2201;

    /**
     * Every event from this class goes through here, so all share event id 2201 and are tagged
     * with the page WDUT reports as current at call time.
     */
    public static TraceInfo.TraceBuilder spoorTraceBuilderFactory(HashMap<String, String> params) {
        TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder().setEventId(WD_UT_ITEM_EXPOSURE_EVENT_ID);
        traceBuilder.setArgs(params);
        traceBuilder.setPage(WDUT.getCurPage());
        return traceBuilder;
    }

    /**
     * Unlike commitGuessLike, this method leaves spoor out when it is empty.
     */
    public static void commitGuessLikeCPM(int cardType, String spoor, String adsk, String shopId, String itemId, int index, String type) {
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(spoor)) {
            params.put("spoor", spoor);
        }
        if (!TextUtils.isEmpty(adsk)) {
            params.put("adsk", adsk);
        }
        if (!TextUtils.isEmpty(shopId)) {
            params.put("shopId", shopId);
        }
        if (!TextUtils.isEmpty(itemId)) {
            params.put("itemId", itemId);
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        // cardType and index are always present, turned into decimal strings.
        params.put("cardType", cardType + "");
        params.put("index", index + "");
        WDUT.commitEvent(RecommendUtil.spoorTraceBuilderFactory(params));
    }

    /**
     * Sends the coupon claim asynchronously and reports only success or failure to callback; the
     * response body is not read.
     */
    public static void receiveCoupon(String couponId, String shopId, int couponType, String retailId, CouponCallback callback) {
        FetchShopCouponReq req = new FetchShopCouponReq();
        req.setCouponId(couponId);
        req.setShopId(shopId);

        // retailId is sent only for couponType 2 and ignored for every other type.
        if (couponType == 2) {
            req.setRetailId(retailId);
        }
        // callback must be non-null, since onSuccess and onFailure call it unconditionally.
        ThorCallback<FetchShopCouponResp> thorCallback = new ThorCallback<FetchShopCouponResp>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, FetchShopCouponResp fetchShopCouponResp) {
                callback.onReceiveSuccess();
            }

            @Override
            public void onFailure(ThorException e) {
                callback.onReceiveFailure();
            }
        };
        ThorManager.getInstance().getService(WarLockTradeService.class).fetchShopCoupon(req, thorCallback);
    }

    /**
     * With the PreFetchImg switch off or unset nothing is fetched; when it is on, itemModels must
     * be non-null, because it is iterated without a null check.
     */
    public static <T extends RecommendItemModel> void preFetchImages(List<T> itemModels) {
        // 从配置中心获取预拉图开关
        Boolean preFetchImg = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), "PreFetchImg", Boolean.class);
        // A null config value is treated the same as false.
        if (preFetchImg == null || (!preFetchImg)) {
            return;
        }
        for (int i = 0; i < itemModels.size(); i++) {
            RecommendItemModel recommendItemModel = itemModels.get(i);
            String imageUrl = recommendItemModel.itemMainPic;
            if (TextUtils.isEmpty(imageUrl)) continue;
            if (continueToObtainImages(recommendItemModel)) {
                preFetchImg(imageUrl);
            }
        }
    }

    /**
     * Card width in pixels is half the screen width minus 9dp; for example, a 1080px screen where
     * 9dp converts to 27px gives 540 - 27 = 513.
     */
    public static int getRecommendItemWidth() {
        int dip2px = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9.0f);
        int widthPixels = AppUtil.getScreenWidth(AppUtil.getAppContext());
        return widthPixels / 2 - dip2px;
    }

    public static int getRecommendItemHeight() {
        // 目前单列卡片高度于宽度相同
        return getRecommendItemWidth();
    }

    /**
     * Only plain cards qualify: viewType 0 always, and viewType 2 only when it has no videoId. Any
     * other type, and any item without a main picture, is skipped.
     */
    private static boolean continueToObtainImages(RecommendItemModel recommendItemModel) {
        if (TextUtils.isEmpty(recommendItemModel.itemMainPic)) return false;
        return ((recommendItemModel.viewType == 0)
                || ((recommendItemModel.viewType == 2) && TextUtils.isEmpty(recommendItemModel.videoId)));
    }

    /**
     * Requests the image at card width and height so the decoded bitmap matches the displayed
     * size; the listener only logs, and nothing is returned to the caller.
     */
    private static void preFetchImg(String imageUrl) {
        WdFetcherBuilder.newBuilderWithString(imageUrl)
                .setWidth(getRecommendItemWidth())
                .setHeight(getRecommendItemHeight())
                .setCallBack(new WdImageFetchListener() {
                    @Override
                    public void onFetchSuccess(String uri, Bitmap bitmap) {
                        Log.d("wdImage", "success uri=" + uri + "----bitmap =" + bitmap.toString());
                    }

                    @Override
                    public void onFetchFailed(String uri) {
                        Log.d("wdImage", "onFetchFailed uri=" + uri);
                    }

                    @Override
                    public void onCanceled(String uri) {
                        Log.d("wdImage", "onCanceled uri=" + uri);
                    }
                })
                .setFetchBehavior(new FetchImgForCallback())
                .build()
                .performFetch();
    }

    /**
     * Outcome of receiveCoupon: onReceiveSuccess for a successful response, onReceiveFailure when
     * the request fails.
     */
    public interface CouponCallback {
        void onReceiveSuccess();

        void onReceiveFailure();
    }
}
