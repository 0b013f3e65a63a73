/*
 * Serializable base for live list rows; cardType says which kind of card a row is.
 */
package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

public class BaseLiveListBean implements Serializable {
    public static int TYPE_ITEM = 2;
    public static int TYPE_TOP_ITEM = 3;
    public static int TYPE_COUPON = 1;

    public int cardType;
}
