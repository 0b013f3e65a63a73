package com.fenvolin.qualator.buyer.widget.menu;

import android.content.Context;

/**
 * A title bar menu entry: its view id, icon (0 for a text button) and title, where it sorts (order, then
 * position) and whether it sits in the "more" popup instead of on the bar.
 */
public class MenuItem2 implements Comparable<MenuItem2> {

    public final int id;
    public final int iconRes;
    public final String title;
    public final int order;
    public final int position;
    public final boolean inMoreMenu;

    MenuItem2(MenuItemBuilder builder) {
        this.id = builder.id;
        this.iconRes = builder.iconRes;
        this.title = builder.title;
        this.order = builder.order;
        this.position = builder.position;
        this.inMoreMenu = builder.inMoreMenu;
    }

    @Override
    public int compareTo(MenuItem2 other) {
        if (order != other.order) {
            return order < other.order ? -1 : 1;
        }
        return Integer.compare(position, other.position);
    }

    /** Builds menu items; it can be reused, each build taking the values set so far. */
    public static class MenuItemBuilder {
        private final Context context;
        private int id;
        private int iconRes;
        private String title;
        private int order;
        private int position;
        private boolean inMoreMenu;

        public MenuItemBuilder(Context context) {
            this.context = context;
        }

        public MenuItemBuilder setId(int id) {
            this.id = id;
            return this;
        }

        public MenuItemBuilder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public MenuItemBuilder setIconRes(int iconRes) {
            return setIcon(iconRes);
        }

        public MenuItemBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MenuItemBuilder setTitle(int titleRes) {
            return setTitle(context.getString(titleRes));
        }

        public MenuItemBuilder setOrder(int order) {
            this.order = order;
            return this;
        }

        public MenuItemBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        public MenuItemBuilder setInMoreMenu(boolean inMoreMenu) {
            this.inMoreMenu = inMoreMenu;
            return this;
        }

        public MenuItem2 build() {
            return new MenuItem2(this);
        }
    }
}
