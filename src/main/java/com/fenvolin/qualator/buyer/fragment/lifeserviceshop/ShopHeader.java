package com.fenvolin.qualator.buyer.fragment.lifeserviceshop;

import android.text.TextUtils;
import android.widget.ImageView;

import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.shop.ShopDetail;

/**
 * A shop template's header: the shop's banner picture and its logo.
 */
public class ShopHeader {
    private final ImageView banner;
    private final ImageView icon;
    private ShopDetail shop;

    ShopHeader(ImageView banner, ImageView icon) {
        this.banner = banner;
        this.icon = icon;
    }

    public void bind(ShopDetail shop) {
        this.shop = shop;
    }

    /** Shows the bound shop's pictures; a template without a header has none to show. */
    public void refresh() {
        if (shop == null || banner == null) {
            return;
        }
        if (!TextUtils.isEmpty(shop.imageUrl)) {
            ImageFetcher.load(banner, shop.imageUrl);
        }
        if (!TextUtils.isEmpty(shop.logo)) {
            ImageFetcher.load(icon, shop.logo);
        }
    }
}
