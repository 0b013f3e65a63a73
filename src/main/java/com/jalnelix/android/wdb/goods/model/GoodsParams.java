/*
 * Value object for goods-page parameters, built through the nested builder: set any fields in any
 * order, then build copies them into a new GoodsParams. Fields never set stay 0 or null, and
 * GoodsParams has no setters, so its fields cannot be changed after build.
 */
package com.jalnelix.android.wdb.goods.model;

import android.os.Bundle;

public class GoodsParams {

    private int type;
    private String title;
    private String subtitle;
    private String url;
    private Bundle extras;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Private so instances come only from build. extras is assigned by reference, so later changes
     * to that Bundle are visible through getExtras.
     */
    private GoodsParams(GoodsParamsBuilder builder){
        this.type = builder.type;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.url = builder.url;
        this.extras = builder.extras;
    }

    public static class GoodsParamsBuilder{

        private int type;
        private String title;
        private String subtitle;
        private String url;
        private Bundle extras;

        public GoodsParamsBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public GoodsParamsBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GoodsParamsBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public GoodsParamsBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public GoodsParamsBuilder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Each call returns a new instance holding the builder's current values, so one builder
         * can produce several variants by changing a field between calls.
         */
        public GoodsParams build(){
            return new GoodsParams(this);
        }
    }

}
