package com.jalnelix.android.wdb.order.model.response;

import com.jalnelix.android.wdb.order.model.CommodityItem;

/**
 * The resell card of the order center: type 1 a second-hand resell entry (card 1019), type 2 the
 * baby cabinet (card 1020).
 */
public class ResellShowResponse extends CommodityItem implements Cloneable {
    public int orderCenterCardType;
    public String bgImg;
    public String resellTitle;
    public String resellContent;
    public String resellContentHighLight;
    public String resellPageUrl;
    public String leftIcon;
    public String rightIconTxt;
    public String title;
    public String titleHighLight;
    public String content;
    public String leftImage;
    public String buttonText;
    public String pageUrl;

    @Override
    public ResellShowResponse clone() throws CloneNotSupportedException {
        return (ResellShowResponse) super.clone();
    }
}
