/*
 * Holds one icon's picture URL, color, text, link and description as public strings.
 */
package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

public class ItemNameHeadIconModel implements Serializable {
    public String pic_url;
    public String color;
    public String text;
    public String url;
    public String desc;
}
