package com.fenvolin.lib.im.extension.buyer;

import com.fenvolin.lib.im.extension.base.TextMsgContent;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天页顶部“发送这件商品”的提示（显示类型 106），只在本地显示；extra 里是 productID、productName、productLink、
 * productPrice、productUrl
 */
public class SendProductLinkContent extends TextMsgContent {

    public static final int SHOW_TYPE = 106;

    public SendProductLinkContent() {
        super();
    }

    public SendProductLinkContent(String content) {
        super(content);
    }

    public SendProductLinkContent(String content, Map<String, Object> detail) {
        super(content, detail);
    }

    public SendProductLinkContent(String content, Map<String, Object> detail, Map<String, Object> extra) {
        super(content, detail, extra);
    }

    /**
     * 商品链接的提示
     */
    public static SendProductLinkContent of(String productID, String productName, String productLink,
                                            String productPrice, String productUrl) {
        Map<String, Object> detail = new HashMap<String, Object>();
        detail.put("type", SHOW_TYPE);
        Map<String, Object> extra = new HashMap<String, Object>();
        putIfNotNull(extra, "productID", productID);
        putIfNotNull(extra, "productName", productName);
        putIfNotNull(extra, "productLink", productLink);
        putIfNotNull(extra, "productPrice", productPrice);
        putIfNotNull(extra, "productUrl", productUrl);
        return new SendProductLinkContent(productName, detail, extra);
    }

    private static void putIfNotNull(Map<String, Object> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    @Override
    public int getShowType() {
        return SHOW_TYPE;
    }

    @Override
    public String getSummary() {
        return "[商品]" + (getMsgBodyData() == null ? "" : getMsgBodyData());
    }
}
