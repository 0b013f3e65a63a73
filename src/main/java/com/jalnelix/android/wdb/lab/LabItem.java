/*
 * Plain data for one lab entry: title and description text, an image reference and the URL opened
 * when the entry is tapped.
 */
package com.jalnelix.android.wdb.lab;

public class LabItem {
    public String title;
    public String img;
    public String des;
    public String jumpUrl;


    public LabItem() {
    }

    /**
     * Parameter order is title, des, img, jumpUrl, which differs from the field order.
     */
    public LabItem(String title, String des, String img, String jumpUrl) {
        this.title = title;
        this.des = des;
        this.img = img;
        this.jumpUrl = jumpUrl;
    }

}
