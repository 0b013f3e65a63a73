package com.jalnelix.android.wdb.follow.model;

import com.jalnelix.android.wdb.homepage.model.*;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class LotteryInfoBean implements Serializable {
    public String title;
    public String url;
}
