/*
 * Holds one previewed item image as plain public fields, with a list of feed image strings and a
 * list of item ids. Point-price values sit alongside the ordinary and original prices.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FlutterPreImageJsonModel implements Serializable {
    public String itemImg;
    public String shopId;
    public String itemPrice;
    public String itemId;
    public String itemName;

    public String spoor;
    public String adsk;

    public ArrayList<String> itemIds;

    public List<String> feedImg;

    public boolean checkIsPointPrice;
    public String itemOriginalPrice;
    public String itemPoint;
    public String itemPointPrice;

    /**
     * Same rule as the image-preview model: a null or empty list gives false, a single id gives
     * false, and two or more ids give true.
     */
    public boolean hasMultipleItem(){
        if (itemIds!=null&&!itemIds.isEmpty()){
            return itemIds.size() != 1;
        }else {
            return false;
        }
    }
}
