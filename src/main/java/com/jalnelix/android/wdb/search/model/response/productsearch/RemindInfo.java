package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;

/**
 * The red packet hint of a result page: the tip line, the popup frame and the tag it selects.
 */
public class RemindInfo implements Serializable {
    public Remind remind;
    public TipFrame tipFrame;
    public ActivityTag activityTag;

    public static class Remind implements Serializable {
        public String content;
        public String highlight;
    }

    public static class TipFrame implements Serializable {
        public String title;
        public String subTitle;
        public String priceTxt;
    }
}
