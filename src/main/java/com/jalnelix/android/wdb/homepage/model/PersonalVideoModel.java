package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PersonalVideoModel extends HomeBaseFeedBean implements Serializable {
    public CommonVideoBean feed;
}
