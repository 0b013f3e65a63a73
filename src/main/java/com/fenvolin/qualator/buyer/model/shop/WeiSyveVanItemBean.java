/*
 * Describes one entry of a shop collection list; its type decides how entries match. equals and
 * hashCode agree: entries of type 0 or 1 match on shopId, while entries of any other type match on
 * type alone.
 */
package com.fenvolin.qualator.buyer.model.shop;

import android.text.TextUtils;

import com.facebook.common.util.HashCodeUtil;

import java.util.ArrayList;

/**
 * 微店收藏的列表项
 */
public class WeiSyveVanItemBean {
    public int type;
    public String shopId;
    public String shopName;
    public String shopLogo;
    public String spoor;         //动力指数
    public boolean hasNew;               //是否有新品
    public ArrayList<SyveVanProduct> hotSaleItems = new ArrayList<>();      //热卖商品
    public long salesAll;                //销售额
    public long buyNum;                  //合计笔数
    public String shopBgImgUrl;          //背景图地址
    public int shopUpdateCount;          // 店铺更新数量返回值
    public String recommendReason; // 店铺推荐语
    public boolean hasFavorite;// 是否关注
    public WeiSyveVanItemBean() {

    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o instanceof WeiSyveVanItemBean) {
            WeiSyveVanItemBean other = (WeiSyveVanItemBean)o;
            // Entries of different types are never equal; for type 0 or 1, TextUtils.equals also
            // treats two null shopIds as equal.
            if(this.type == other.type) {
                // type为0或1时按店铺id比较
                if(this.type == 0 || this.type == 1) {
                    return TextUtils.equals(this.shopId, other.shopId);
                } else if(this.type == other.type) {
                    // Two type 2 entries with different shopIds are therefore equal.
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // For types other than 0 and 1, null is passed in place of shopId, so entries that are
        // equal also get equal hash codes.
        return HashCodeUtil.hashCode(
                this.type,
                (this.type == 0 || this.type == 1) ? this.shopId : null);
    }
}
