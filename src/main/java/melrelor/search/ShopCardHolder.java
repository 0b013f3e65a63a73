/*
 * Renders one recommended shop as a card with a background, logo, tag badge, name, fan count and a
 * button that either follows the shop or opens it. bind reads item.shopCard and wires two taps.
 * The whole card always opens the shop page and records a shopFeedCard click, while the button
 * does that only once the shop is followed and otherwise starts a follow. A follow checks login,
 * then sends a collect request whose callback marks the shop followed and relabels the button, and
 * records a follow click event right after sending. The button carries the bound shop as its tag
 * so that callback can tell whether the holder still shows the same shop.
 */
package melrelor.search;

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
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.shop.RecommendShop;
import com.jalnelix.android.wdb.search.util.ImageRatioUtil;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.android.wdb.search.util.ToastUtils2;
import com.qualator.wdimage.imagelib.fetch.FetchImgForView;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.view.blur.FetchImgForAllBitmapBlurLoad;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCardHolder extends BaseSearchHolder {

    View cardView;
    WdImageView shopBgView;
    WdImageView shopLogoView;
    WdImageView shopTagView;
    TextView shopNameView;
    TextView fansView;
    TextView enterShopView;

    public ShopCardHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_rec_shop_single, parent, false));
        cardView = itemView.findViewById(R.id.card_view);
        shopBgView = itemView.findViewById(R.id.iv_shop_bg);
        shopLogoView = itemView.findViewById(R.id.iv_shop_logo);
        shopTagView = itemView.findViewById(R.id.iv_shop_tag);
        shopNameView = itemView.findViewById(R.id.tv_shop_name);
        fansView = itemView.findViewById(R.id.tv_shop_fans);
        enterShopView = itemView.findViewById(R.id.tv_enter_shop);
    }

    public void bind(final SearchItem item) {
        // Without an item or a shopCard, nothing on the card is changed.
        if (item == null || item.shopCard == null) return;
        final RecommendShop shop = item.shopCard;

        loadShopBackground(shopBgView, shop);

        // An empty logo makes the view INVISIBLE, which keeps its space, while an empty tag badge
        // becomes GONE in loadImage.
        shopLogoView.setVisibility(TextUtils.isEmpty(shop.shopLogo) ? View.INVISIBLE : View.VISIBLE);
        if (!TextUtils.isEmpty(shop.shopLogo)) {
            shopLogoView.load(shop.shopLogo);
        }
        loadImage(shopTagView, shop.shopTag);
        shopNameView.setText(shop.shopName);
        fansView.setText(String.format("粉丝：%s", NumberFormatUtil.formatCount(shop.fansCount)));
        // The button label comes from hasFollowed. handleCollectResult sets the flag, and the label
        // while the card still shows that shop, so after a follow the next tap opens the shop.
        enterShopView.setText(shop.hasFollowed ? "进店" : "关注");
        // handleCollectResult compares this tag to its shop by reference; binding another shop
        // replaces the tag.
        enterShopView.setTag(shop);
        enterShopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shop.hasFollowed) {
                    openUrl(v.getContext(), shop.shopDetailPageUrl);
                    trackShopClick(shop);
                } else {
                    followShop(v.getContext(), shop);
                }

            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(v.getContext(), shop.shopDetailPageUrl);
                trackShopClick(shop);
            }
        });
    }

    /**
     * Fixes the badge height at 15dp and takes the width from the URL's aspect ratio. For example,
     * if dip2px yields 45px, a ratio of 2.0 gives 90px wide; the int cast truncates. An empty URL
     * hides the view.
     */
    private void loadImage(WdImageView imageView, String url) {
        imageView.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            float scale = ImageRatioUtil.getImageRatio(url);
            int h = AppUtil.DensityUtil.dip2px(imageView.getContext(), 15);
            int w = (int) (h * scale);

            imageView.load(url);

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * When checkLogin returns false, no request is sent and the tap has no further effect here.
     */
    private void followShop(Context context, RecommendShop shop) {
        boolean isLogin = LoginHelper.checkLogin(context, null);
        if (!isLogin) {
            return;
        }
        collectShop6(shop);
    }

    private void openUrl(Context context, String url) {
        Nav.from(context).toUri(url);
    }

    /**
     * Uses the background picture unblurred when present, falls back to the logo blurred, and
     * loads nothing when both are empty.
     */
    private void loadShopBackground(WdImageView imageView, RecommendShop shop) {
        String url;
        boolean blur;
        if (!TextUtils.isEmpty(shop.shopBackgroundPic)) {
            url = shop.shopBackgroundPic;
            blur = false;
        } else if (!TextUtils.isEmpty(shop.shopLogo)) {
            url = shop.shopLogo;
            blur = true;
        } else {
            return;
        }
        loadImageWithBlur(imageView, url, blur);
    }

    /**
     * The fetch behavior decides the blur: blurred all-bitmap loading for the logo fallback, plain
     * view loading otherwise. Any exception while building or loading is caught and only printed,
     * so bind carries on.
     */
    private void loadImageWithBlur(WdImageView imageView, String url, boolean blur) {
        try {
            WdFetcherBuilder builder = WdFetcherBuilder.newBuilderForH5Url(url);
            if (blur) {
                builder.setFetchBehavior(FetchImgForAllBitmapBlurLoad.getInstance());
            } else {
                builder.setFetchBehavior(FetchImgForView.getInstance());
            }
            imageView.load(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BitmapDrawable toDrawable(Bitmap bitmap) {
        if (bitmap == null) return null;
        return new BitmapDrawable(bitmap);
    }


    /**
     * Sends the follow request and then records the follow event in the same call. The event does
     * not wait for the request's outcome, so it is sent on failures too.
     */
    private void collectShop6(final RecommendShop shop) {
        UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
        request.shopId = String.valueOf(shop.shopId);
        SyveVanControlCenter.getInstance().collectShop(request, new ThorCallback<MoveClassifyResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, MoveClassifyResponse moveClassifyResponse) {
                handleCollectResult(thorStatus, moveClassifyResponse);
            }

            @Override
            public void onFailure(ThorException e) {
                // On failure, the error description is shown as a toast and hasFollowed stays
                // unchanged.
                ToastUtils2.show(AppUtil.getAppContext(), e.getDescription());
            }

            public void handleCollectResult(ThorStatus thorStatus, MoveClassifyResponse moveClassifyResponse) {
                // Either hasCollect or success being true counts as followed, and both cases show
                // the success toast.
                if (moveClassifyResponse.hasCollect || moveClassifyResponse.success) {
                    shop.hasFollowed = true;
                    // If the holder has been rebound to another shop by the time the response
                    // arrives, only the shop object is updated and the button keeps the label of
                    // the newer bind.
                    if (enterShopView.getTag() == shop) {
                        enterShopView.setText("进店");
                    }
                    ToastUtils2.show(AppUtil.getAppContext(), "关注成功！\n可在 「首页-关注」 看上新动态哦");
                } else {
                    ToastUtils2.show(AppUtil.getAppContext(), "关注失败");
                }
            }
        }, false);
        // If a put throws, the exception is printed and the event is still sent with the fields
        // added so far.
        JSONObject json = new JSONObject();
        try {
            json.put("followType", "1");//关注-1
            json.put("type", "1");//关注状态  已关注-1 未关注-0
            json.put("especiallyType", 0);
            json.put("userId", shop.shopId);
            json.put("actionName", "go_follow");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("follow",json);
    }

    /**
     * Records shopId and the follow state as "1" or "0" at the time of the tap. It also records
     * the item ids from shop.itemList, each prefixed by an underscore, so ids 11 and 22 become
     * "_11_22". With no items the itemId key is left out, and a null shop sends an empty map.
     */
    private static void trackShopClick(RecommendShop shop) {
        Map<String, Object> map = new HashMap<>();
        // shopId 店铺id；
        //type 监控关注状态  已关注-1 未关注-0
        StringBuilder itemIds = new StringBuilder();
        if (null != shop) {
            map.put("shopId", shop.shopId);
            map.put("type", shop.hasFollowed ? "1" : "0");
            if (null != shop.itemList && shop.itemList.size() > 0) {
                for (int i = 0; i < shop.itemList.size(); i++) {
                    itemIds.append("_").append(shop.itemList.get(i).itemId);
                }
                map.put("itemId", itemIds.toString());//商品id(拼接返回所有商品id)
            }
        }
        WDUT.trackClickEvent("shopFeedCard",map);
    }

}
