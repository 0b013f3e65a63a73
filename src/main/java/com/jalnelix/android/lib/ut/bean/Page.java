/*
 * Describes one page visit: its name, start time, depth, instance value, its own properties and
 * those of the page before it. Two pages are equal, and hash alike, exactly when their
 * instanceValue strings match. None of the other fields affects lookups in sets or maps.
 */
package com.jalnelix.android.lib.ut.bean;

import android.text.TextUtils;

import com.qualator.framework.annotation.Export;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

@Export
public class Page implements Serializable, Cloneable {
    public HashMap<String, String> properties;
    public long startTime;
    /**
     * 页面名称
     */
    public String name = "";
    public int depth;
    public String instanceValue;
    public HashMap<String, String> prePageProperties;
    /** The name of the page shown before this one, and of the page it was entered from. */
    public String prePage;
    public String sourcePage;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() already copies every field shallowly. The two maps are then replaced with
        // new HashMaps, so changing the clone's properties does not reach the original.
        Page page = (Page) super.clone();
        if (this.properties != null) {
            page.properties = new HashMap<>(this.properties);
        }
        if (this.prePageProperties != null) {
            page.prePageProperties = new HashMap<>(this.prePageProperties);
        }
        // These assignments copy the same values the shallow copy already holds; prePage and
        // sourcePage keep their shallow-copied values.
        page.name = this.name;
        page.startTime = this.startTime;
        page.depth = this.depth;
        page.instanceValue = this.instanceValue;
        return page;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || (getClass() != object.getClass())) {
            return false;
        }

        Page page = (Page) object;
        // TextUtils.equals treats two null values as equal, so any two pages without an
        // instanceValue compare equal.
        return TextUtils.equals(instanceValue, page.instanceValue);
    }

    @Override
    public int hashCode() {
        // Hashes only instanceValue, which keeps it consistent with equals.
        return Arrays.hashCode(new Object[]{instanceValue});
    }

    @Override
    public String toString() {
        // prePage and sourcePage are not printed.
        return "Page{" +
                "properties=" + properties +
                ", startTime=" + startTime +
                ", name='" + name + '\'' +
                ", depth=" + depth +
                ", instanceValue='" + instanceValue + '\'' +
                ", prePageProperties=" + prePageProperties +
                '}';
    }

    public String getPrePage() {
        return prePage;
    }

    public void setPrePage(String prePage) {
        this.prePage = prePage;
    }

    public String getSourcePage() {
        return sourcePage;
    }

    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }
}
