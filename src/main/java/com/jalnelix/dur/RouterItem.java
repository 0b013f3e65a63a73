package com.jalnelix.dur;

import java.util.Map;

/**
 * One dynamic routing rule from the config center ("dynamic_url_items"): links matching the url
 * pattern open the activity className instead. Rules sort by priority, highest first.
 */
public class RouterItem implements Comparable<RouterItem> {

    /** Regular expression found anywhere in the link. */
    private String url;
    private String packageName;
    private String className;
    /** Source parameter name -> the name the target page reads it under. */
    private Map<String, String> paramMap;
    /** App version the rule is for; empty for all. */
    private String version;
    private int priority;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(RouterItem other) {
        return Integer.compare(other.priority, priority);
    }
}
