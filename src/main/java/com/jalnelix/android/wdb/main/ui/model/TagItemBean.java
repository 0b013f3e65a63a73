/*
 * Holder for one tag's icon, color, text, value and name; the one-argument constructor sets only
 * the text.
 */
package com.jalnelix.android.wdb.main.ui.model;

public class TagItemBean {

    public String tagIcon;
    public String tagColor;
    public String tagText;
    public String tagValue;
    public String tagName;

    public TagItemBean(String tagText) {
        this.tagText = tagText;
    }

    public TagItemBean() {
    }
}
