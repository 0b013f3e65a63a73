/*
 * Serializable hot-sale product parsed by fastjson, which maps the JSON key newItem onto
 * isNewItem; a non-empty videoId makes its card slot open a video.
 */
package com.jalnelix.android.wdb.im.ui.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SyveVanProduct implements Serializable {

    public String coverUrl;
    public String videoId;

    public String adsk;

    public String itemId; //商品id

    public String itemName; //商品名称

    public String itemMainPic; //商品主图

    public long itemPrice; //商品价格

    public long itemSoldout;

    @JSONField(name = "newItem")
    public boolean isNewItem;

}
