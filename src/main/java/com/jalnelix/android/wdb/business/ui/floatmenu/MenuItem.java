/*
 * Describes one float-menu popup button (id, position, icon, label, visibility flag), built
 * through a fluent Builder whose setters store values until build() hands the builder to the
 * constructor. The constructor copies the fields and picks the label, preferring a positive string
 * resource id over literal text. Equality, hashing and ordering all rest on position alone, so
 * items sort by ascending position and two items with the same position are equal whatever their
 * id or text.
 */
package com.jalnelix.android.wdb.business.ui.floatmenu;

import android.content.Context;
import android.text.TextUtils;

public final class MenuItem implements Comparable<MenuItem> {

    /**
     * Button id in the popup.
     */
    public int id;

    /**
     * Button position in the popup.
     */
    public int position;

    /**
     * Button icon resource id in the popup.
     */
    public int iconResId;

    /**
     * Button text in the popup.
     */
    public CharSequence btnText;

    /**
     * Whether to show this item in the float menu.
     */
    public boolean isShowInFloatMenu = false;

    /**
     * Keeps the Context only so the constructor can load btnTextResId, and each setter returns
     * this builder for chaining.
     */
    public static class Builder {
        private int id;
        private int position;
        private int iconResId;
        private CharSequence btnText;
        private Context context;
        private int btnTextResId;
        private boolean isShowInFloatMenu = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setIconResId(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Builder setBtnText(CharSequence btnText) {
            this.btnText = btnText;
            return this;
        }

        public Builder setBtnTextResId(int btnTextResId) {
            this.btnTextResId = btnTextResId;
            return this;
        }

        public Builder setIsShowInFloatMenu(boolean isShowInFloatMenu) {
            this.isShowInFloatMenu = isShowInFloatMenu;
            return this;
        }

        public MenuItem build() {
            return new MenuItem(this);
        }
    }

    public MenuItem(Builder builder) {
        this.id = builder.id;
        this.position = builder.position;
        this.iconResId = builder.iconResId;
        this.isShowInFloatMenu = builder.isShowInFloatMenu;
        // Null or empty text is skipped, so btnText stays null unless a resource id is also set.
        if (!TextUtils.isEmpty(builder.btnText)) {
            this.btnText = builder.btnText;
        }
        // Runs after the literal-text check, so a positive resource id overrides setBtnText; zero,
        // the default, means no resource.
        if (builder.btnTextResId > 0) {
            this.btnText = builder.context.getText(builder.btnTextResId);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final MenuItem menuItem = (MenuItem) o;
        // Only position is compared, matching hashCode and compareTo.
        return this.position == menuItem.position;
    }

    @Override
    public int hashCode() {
        return this.position;
    }

    /**
     * Ascending by position: this at 3 against another at 5 gives -1. A null or other-class
     * argument returns 1 instead of throwing.
     */
    @Override
    public int compareTo(MenuItem another) {
        if (this == another) {
            return 0;
        }
        if (another == null || getClass() != another.getClass()) {
            return 1;
        }
        if (another.position < this.position) {
            return 1;
        } else if (another.position > this.position) {
            return -1;
        } else if (another.position == this.position) {
            return 0;
        }
        return 0;
    }
}
