/*
 * Three string fields with no logic; each stays null until assigned.
 */
package com.jalnelix.android.wdb.goods.bean.response;

import java.io.Serializable;

public class DiscountPriceFormula implements Serializable {

    public String discountPrice;

    public String promotionType;

    public String promotionDesc;
}
