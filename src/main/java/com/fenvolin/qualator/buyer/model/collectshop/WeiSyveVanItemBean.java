/*
 * One collected-shop card, holding shop details, hot-sale items, CPC items and ad fields, exposed
 * through ShopCard and SyveVanCard. getCardType always gives TYPE_CARD_NORMAL, while
 * getCollectCardType returns type. Equality and hashing depend on type: for types 0 and 1 the shop
 * id also counts, and for any other type the type alone decides.
 */
package com.fenvolin.qualator.buyer.model.collectshop;

import android.text.TextUtils;

import com.facebook.common.util.HashCodeUtil;

import com.jalnelix.android.wdb.my.thor.model.collect.ShopCard;
import com.jalnelix.android.wdb.my.thor.model.collect.SyveVanCard;

import java.io.Serializable;
import java.util.ArrayList;

public class WeiSyveVanItemBean implements Serializable, ShopCard, SyveVanCard {
    public int type;
    public long salesAll;
    public long buyNum;
    public String shopName;
    public String shopId;
    public String shopLogo;
    public String shopBgImgUrl;

    public boolean specialCollect;
    public boolean feedShield;
    public int shopUpdateCount;
    public boolean hasNew;
    public String recommendReason;
    /**
     * Starts as an empty list, not null.
     */
    public ArrayList<SyveVanProduct> hotSaleItems = new ArrayList<SyveVanProduct>();
    public CollectCPCItems cpcItems;

    public boolean hasFavorite;

    public String spoor;
    public String adsk;
    public boolean isAdShop;
    public int adIcon;
    public String shopSpecialLogo;
    public long collectCount;
    public String placeName;
    public String userId;

    @Override
    public int getCardType() {
        return TYPE_CARD_NORMAL;
    }

    @Override
    public int getCollectCardType() {
        return type;
    }


    @Override
    public boolean equals(Object o) {

        if (o instanceof WeiSyveVanItemBean) {

            WeiSyveVanItemBean bean = (WeiSyveVanItemBean) o;

            if (this.type == bean.type) {

                // Types 0 and 1 match only on equal shopId, and two null shopIds count as equal
                // under TextUtils.equals. Other types match on type alone, so two type-5 beans are
                // equal whatever their shops.
                switch (this.type) {
                    case 0:
                    case 1:
                        return TextUtils.equals(this.shopId, bean.shopId);
                    default:
                        return this.type == bean.type;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {

        // Mirrors equals: shopId joins the hash only for types 0 and 1, so equal beans share a
        // hash.
        return HashCodeUtil.hashCode(type, (type == 0 || type == 1) ? shopId : null);
    }
}
