/*
 * Serializable holder for a button's label text and the H5 url it opens.
 */
package com.jalnelix.transaction.vap.pay.model;

import java.io.Serializable;

public class ButtonInfo implements Serializable {
    public String content; //按钮文案
    public String url;//跳转h5url
}
