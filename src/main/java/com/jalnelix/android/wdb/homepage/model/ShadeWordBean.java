package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ShadeWordBean implements Serializable {
    public String showKeyword;
    public String jumpUrl;
    public String materialKey;
    public String materialId;

    public String getShowKeyword() {
        return showKeyword;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
