package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BaseFollowUsers implements Serializable {
    public int targetType;

    public int getTargetType() {
        return targetType;
    }
}
