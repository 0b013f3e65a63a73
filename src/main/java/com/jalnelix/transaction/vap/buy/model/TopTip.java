/*
 * Shop-level top banner: a text, a background image URL and an optional button with its type, text
 * and link, all read from JSON.
 */
package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

public class TopTip implements Serializable {
    public String text;
    public String bg_url;
    public Button button;

    public static class Button implements Serializable {
        public int type;
        public String text;
        /**
         * 外链URL
         */
        public String url;
    }
}
