/*
 * Base product entry holding an integer type that is read and written through getType and setType.
 */
package com.fenvolin.qualator.buyer.model.productsearch;

public class BaseProductBeen {
    public int mtype;
    public static final int TIPS_PRODUCT_VIEW_TYPE = 1;

    public int getType() {
        return mtype;
    }

    public void setType(int type) {
        mtype = type;
    }
}
