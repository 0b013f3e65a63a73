package com.fenvolin.qualator.buyer.widget.titlebar;

import android.content.Context;

/**
 * An action of a page's title bar: its view id, icon and type (TYPE_ICON, a button in the bar, or
 * TYPE_MORE, an entry of the "more" popup).
 */
public class TitleBarAction {

    public static final int TYPE_ICON = 0;
    public static final int TYPE_MORE = 1;

    public final int id;
    public final int type;
    public final int iconRes;

    TitleBarAction(TitleBarActionBuilder builder) {
        id = builder.id;
        type = builder.type;
        iconRes = builder.iconRes;
    }

    /** Builds title bar actions; each build takes the values set so far. */
    public static class TitleBarActionBuilder {
        private int id;
        private int type;
        private int iconRes;

        public TitleBarActionBuilder(Context context) {
        }

        public TitleBarActionBuilder setId(int id) {
            this.id = id;
            return this;
        }

        public TitleBarActionBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public TitleBarActionBuilder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public TitleBarAction build() {
            return new TitleBarAction(this);
        }
    }
}
