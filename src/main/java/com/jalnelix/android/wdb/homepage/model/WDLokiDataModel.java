package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class WDLokiDataModel extends HomeBaseFeedBean implements Serializable {
    public String feed;
}
