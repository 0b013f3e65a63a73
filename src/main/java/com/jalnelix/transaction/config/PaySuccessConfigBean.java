package com.jalnelix.transaction.config;

import java.io.Serializable;
import java.util.List;

/**
 * The pay success page's settings from the config center: banner pictures, items and the installment entry.
 */
public class PaySuccessConfigBean implements Serializable {
    public List<Img> imgs;
    public List<Item> items;
    public InstallmentBean installment;
    public static class Img implements Serializable {
        public String imgUrl;
        public String jumpUrl;
    }
    public static class Item implements Serializable {
        public String title;
        public String url;
    }
    public static class InstallmentBean implements Serializable {
        public String name;
        public String url;
    }
}
