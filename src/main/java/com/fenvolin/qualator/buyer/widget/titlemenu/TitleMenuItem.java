package com.fenvolin.qualator.buyer.widget.titlemenu;

import android.content.Context;

/**
 * An entry of a page's title bar: its view id, icon and text, where it sorts (order) and whether it only
 * appears in the "more" popup.
 */
public class TitleMenuItem implements Comparable<TitleMenuItem> {

    public final int id;
    public final int iconRes;
    public final String text;
    public final int order;
    public final boolean moreMenuOnly;

    TitleMenuItem(Builder builder) {
        id = builder.id;
        iconRes = builder.iconRes;
        text = builder.text;
        order = builder.order;
        moreMenuOnly = builder.moreMenuOnly;
    }

    @Override
    public int compareTo(TitleMenuItem other) {
        return Integer.compare(order, other.order);
    }

    /** Builds title bar entries; each build takes the values set so far. */
    public static class Builder {
        private final Context context;
        private int id;
        private int iconRes;
        private String text;
        private int order;
        private boolean moreMenuOnly;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setText(int textRes) {
            return setText(context.getString(textRes));
        }

        public Builder setOrder(int order) {
            this.order = order;
            return this;
        }

        public Builder setMoreMenuOnly(boolean moreMenuOnly) {
            this.moreMenuOnly = moreMenuOnly;
            return this;
        }

        public TitleMenuItem build() {
            return new TitleMenuItem(this);
        }
    }
}
