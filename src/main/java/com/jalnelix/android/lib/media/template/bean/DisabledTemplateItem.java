/*
 * A template item that always reports itself disabled and has type TYPE_SECOND, whose value is 2.
 */
package com.jalnelix.android.lib.media.template.bean;

public class DisabledTemplateItem extends TemplateItem {
    public DisabledTemplateItem(String name) {
        super(name);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }


    @Override
    public int getType() {
        return TYPE_SECOND;
    }
}
