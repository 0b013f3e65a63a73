package com.jalnelix.android.wdb.homepage.result;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;

public class ShortVideoListResult implements Serializable {
    public int tabType;
    public String traceId;
    public List<HomeBaseFeedBean> videoList;
}
