package com.fenvolin.lib.im.util;

import java.io.Serializable;
import java.util.List;

/**
 * 业务消息里的数据：商品、公众号图文、业务通知
 */
public class IMBusBean {

    /**
     * 聊天里发送、展示的商品
     */
    public static class Product implements Serializable {
        public String productID;
        public String productName;
        public String productLink;
        public String productUrl;
        public String price;
    }

    /**
     * 商品链接消息里存的商品（extra 里的 productID、shopName 等）
     */
    public static class ProductInfo2 implements Serializable {
        public String productId;
        public String productName;
        public String productLink;
        public String productUrl;
        public String shopName;
        public String productPrice;
    }

    /**
     * 公众号图文消息
     */
    public static class OfficialBean implements Serializable {
        public long accountId;
        public List<String> imgs;
        public List<String> links;
        public List<String> linkTexts;
        public List<String> titles;
        public List<String> picUrls;
        public String text;
        public String content;
        public String digest;
        public String url;
    }

    /**
     * 业务通知：通知对象与正文
     */
    public static class BusBeanData implements Serializable {
        public long targetId;
        public String content;
    }
}
