/*
 * Base for named template entries: subclasses fix the type code and the enabled flag, while the
 * name can still change through setName.
 */
package com.jalnelix.android.lib.media.template.bean;

public abstract class TemplateItem {
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;

    private String name;

    public TemplateItem(String name) {
        this.name = name;
    }

    public abstract int getType();

    public abstract boolean isEnabled();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
