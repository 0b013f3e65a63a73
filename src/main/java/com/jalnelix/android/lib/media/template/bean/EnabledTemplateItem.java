/*
 * A template item that always reports itself enabled and has type TYPE_FIRST, whose value is 1.
 */
package com.jalnelix.android.lib.media.template.bean;

public class EnabledTemplateItem extends TemplateItem {
    public EnabledTemplateItem(String name) {
        super(name);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getType() {
        return TYPE_FIRST;
    }
}
