/*
 * Serializable startup settings: a master on/off flag, a version string, and black and white lists
 * of names, all public and mutable with non-null defaults.
 */
package com.jalnelix.android.lib.startup.api.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StartUpModel implements Serializable {
    public List<String> blackList = new ArrayList<>();
    public List<String> whiteList = new ArrayList<>();
    public boolean open = false; //总开关
    public String version = "";
    public StartUpModel() {}
    /**
     * Both lists are set to new empty lists, so callers can add to them without null checks.
     */
    public StartUpModel(boolean open) {
        this.open = open;
        this.blackList = new ArrayList<>();
        this.whiteList = new ArrayList<>();
    }
    @Override
    public String toString() {
        return "StartUpModel{" +
                "blackList=" + blackList +
                ", whiteList=" + whiteList +
                ", open=" + open +
                ", version='" + version + '\'' +
                '}';
    }
}
