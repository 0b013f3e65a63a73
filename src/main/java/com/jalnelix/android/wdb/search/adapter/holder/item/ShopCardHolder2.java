/*
 * Binds a recommended-shop card from the RecommendShop inside a SearchItem: logo, optional tag
 * image, name, fan count, a follow or enter button, and two product pictures with prices. Tapping
 * the card opens the shop page and tracks the click. Tapping the button opens the shop if it is
 * already followed; otherwise it checks login and sends a collect request through
 * SyveVanControlCenter. The RecommendShop object is shared state between bind, the listeners and
 * the request callback. A successful follow sets its hasFollowed flag, which changes the button
 * text and the behaviour of the next tap without a rebind.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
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
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.shop.RecommendShop;
import com.jalnelix.android.wdb.search.util.ImageRatioUtil;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.android.wdb.search.util.PriceFormatter;
import com.jalnelix.android.wdb.search.util.ToastUtils2;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐店铺卡片
 */
public class ShopCardHolder2 extends BaseSearchHolder {
    WdImageView shopLogoView;
    WdImageView shopTagView;
    TextView shopNameView;
    TextView fansCountView;
    TextView enterShopView;

    WdImageView pic1View;
    WdImageView pic2View;

    TextView price1View;
    TextView price2View;

    public ShopCardHolder2(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_rec_shop_double, parent, false));
        shopLogoView = itemView.findViewById(R.id.iv_shop_logo);
        shopTagView = itemView.findViewById(R.id.iv_shop_tag);
        shopNameView = itemView.findViewById(R.id.tv_shop_name);
        fansCountView = itemView.findViewById(R.id.tv_shop_fans);
        enterShopView = itemView.findViewById(R.id.tv_enter_shop);

        pic1View = itemView.findViewById(R.id.pic_one);
        pic2View = itemView.findViewById(R.id.pic_two);
        price1View = itemView.findViewById(R.id.price_one);
        price2View = itemView.findViewById(R.id.price_two);
    }

    public void bind(SearchItem searchItem) {
        // A null item, or one without a shopCard, returns early and leaves the views, listeners
        // and button tag from the previous bind in place.
        if (searchItem == null || searchItem.shopCard == null) {
            return;
        }
        final RecommendShop shop = searchItem.shopCard;
        // INVISIBLE keeps the logo's space when there is no logo URL, and load runs only for a
        // non-empty URL.
        shopLogoView.setVisibility(TextUtils.isEmpty(shop.shopLogo) ? View.INVISIBLE : View.VISIBLE);
        if (!TextUtils.isEmpty(shop.shopLogo)) {
            shopLogoView.load(shop.shopLogo);
        }
        bindShopTag(shopTagView, shop.shopTag);
        shopNameView.setText(shop.shopName);
        fansCountView.setText(String.format("粉丝：%s", NumberFormatUtil.formatCount(shop.fansCount)));
        // hasFollowed is read when the tap happens, not at bind time. After onSyveVanSuccess
        // sets it, the next tap opens the shop instead of following again.
        enterShopView.setText(shop.hasFollowed ? "进店" : "关注");
        // The tag records which shop object this holder currently shows; onSyveVanSuccess compares
        // against it after the request returns.
        enterShopView.setTag(shop);
        enterShopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shop.hasFollowed) {
                    openShopPage(v.getContext(), shop.shopDetailPageUrl);
                    trackShopClick(shop);
                } else {
                    followShop(v.getContext(), shop);
                }
            }
        });
        // The whole card always opens the shop page, whatever the follow state.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShopPage(v.getContext(), shop.shopDetailPageUrl);
                trackShopClick(shop);
            }
        });

        // With fewer than two items, the pictures are hidden and the prices cleared. Only the
        // first two items are ever shown, even if more exist.
        if (shop.itemList == null || shop.itemList.size() < 2) {
            // 商品不足两个时不展示商品
            pic1View.setVisibility(View.INVISIBLE);
            pic2View.setVisibility(View.INVISIBLE);
            // A null item clears the price text, so a reused holder does not show prices from a
            // shop it showed before.
            bindItemPrice(price1View, null);
            bindItemPrice(price2View, null);
            return;
        }
        RecommendShop.ItemListBean item1 = shop.itemList.get(0);
        RecommendShop.ItemListBean item2 = shop.itemList.get(1);
        pic1View.setVisibility(View.VISIBLE);
        pic1View.load(item1.itemMainPic);
        bindItemPrice(price1View, item1);
        pic2View.setVisibility(View.VISIBLE);
        pic2View.load(item2.itemMainPic);
        bindItemPrice(price2View, item2);
    }

    /**
     * Shows the tag image at a fixed height of 15dp with a width scaled by getImageRatio; an empty
     * URL hides it with GONE so it takes no space.
     */
    private void bindShopTag(WdImageView view, String tagUrl) {
        if (TextUtils.isEmpty(tagUrl)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        float ratio = ImageRatioUtil.getImageRatio(tagUrl);
        int height = AppUtil.DensityUtil.dip2px(view.getContext(), 15.0F);
        view.load(tagUrl);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The cast truncates: with a height of 45px and a ratio of 2.5, the width is 112px rather
        // than 112.5.
        params.width = (int) (height * ratio);
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Joins the yen sign from a string resource with the price in units (itemPrice / 100D), then
     * sets the first character and the decimal part to 10dp; a null item clears the text.
     */
    private void bindItemPrice(TextView view, RecommendShop.ItemListBean item) {
        if (item == null) {
            view.setText("");
            return;
        }
        try {
            String price = AppUtil.getAppContext().getResources().getString(R.string.wdb_search_tag_yen) + PriceFormatter.formatPrice(item.itemPrice / 100D);
            SpannableString spanString = new SpannableString(price);
            // For "¥19.99", index is 3, so the second span covers ".99" and the first span covers
            // the sign at index 0.
            int index = price.indexOf(".");
            spanString.setSpan(new AbsoluteSizeSpan(10, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // indexOf returns -1 when the formatted price has no decimal point, and then only the
            // sign is resized.
            if (index > 0) {
                spanString.setSpan(new AbsoluteSizeSpan(10, true), index, price.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            view.setText(spanString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the follow request only when checkLogin returns true; otherwise the method does
     * nothing more.
     */
    private void followShop(Context context, RecommendShop recommendShop) {
        if (!LoginHelper.checkLogin(context, null)) {
            return;
        }
        collectShop5(recommendShop);
    }

    private void openShopPage(Context context, String detailUrl) {
        Nav.from(context).toUri(detailUrl);
    }

    /**
     * type is "1" when the shop is already followed and "0" otherwise. itemId joins every item id
     * with a leading underscore, so ids 11 and 22 give "_11_22". A null or empty list leaves that
     * key out.
     */
    private static void trackShopClick(RecommendShop recommendShop) {
        HashMap<String, Object> params = new HashMap<>();
        if (recommendShop != null) {
            params.put("shopId", recommendShop.shopId);
            params.put("type", recommendShop.hasFollowed ? "1" : "0");

            StringBuilder items = new StringBuilder();
            if (recommendShop.itemList != null && recommendShop.itemList.size() > 0) {
                for (int index = 0; index < recommendShop.itemList.size(); index++) {
                    items.append("_").append(recommendShop.itemList.get(index).itemId);
                }
                params.put("itemId", items.toString());
            }
        }
        WDUT.trackClickEvent("shopFeedCard", params);
    }

    /**
     * The follow click event is recorded right after the request is sent, without waiting for its
     * result, so it is logged even when the follow later fails.
     */
    private void collectShop5(final RecommendShop recommendShop) {
        UpdateShopToClassifyRequest updateShopToClassifyRequest = new UpdateShopToClassifyRequest();
        // The request carries the shop id in its string form.
        updateShopToClassifyRequest.shopId = String.valueOf(recommendShop.shopId);

        SyveVanControlCenter.getInstance().collectShop(updateShopToClassifyRequest, new ThorCallback<MoveClassifyResponse>() {
            @Override
            public void onSuccess(ThorStatus status, MoveClassifyResponse response) {
                handleCollectResult(status, response);
            }

            public void handleCollectResult(ThorStatus status, MoveClassifyResponse response) {
                // The follow counts as done when either hasCollect or success is true; the failure
                // toast appears only when both are false.
                if (!response.hasCollect && !response.success) {
                    ToastUtils2.show(AppUtil.getAppContext(), "关注失败");
                } else {
                    onSyveVanSuccess(recommendShop);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // On failure, the toast shows the exception's description text.
                ToastUtils2.show(AppUtil.getAppContext(), e.getDescription());
            }
        }, false);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("followType", "1");
            jsonObject.put("type", "1");
            jsonObject.put("especiallyType", 0);
            // In this event the userId key carries the shop's id.
            jsonObject.put("userId", recommendShop.shopId);
            jsonObject.put("actionName", "go_follow");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("follow", jsonObject);
    }

    private void onSyveVanSuccess(RecommendShop recommendShop) {
        recommendShop.hasFollowed = true;
        // The text changes only if the button still holds this same shop object. If the holder has
        // been rebound to another shop meanwhile, that shop's button is left alone. The old object
        // still keeps hasFollowed set for whenever it is bound again.
        if (enterShopView.getTag() == recommendShop) {
            enterShopView.setText("进店");
        }
        ToastUtils2.show(AppUtil.getAppContext(), "关注成功！\n可在 「首页-关注」 看上新动态哦");
    }
}
