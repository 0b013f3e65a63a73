package com.jalnelix.android.wdb.homepage.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.PersonalVideoModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the short video list: the raw cards and, once getFinalResult ran, their models.
 * Only the first tab shows the title cards (front type 58) between the videos.
 */
public class ShortVideoListResult implements Serializable {
    public static final int TYPE_VIDEO = 4103;
    public static final int TYPE_TITLE = 58;

    public int tabType;
    public String traceId;
    public JSONArray feedDataList;
    public List<HomeBaseFeedBean> videoList;

    public ShortVideoListResult getFinalResult(boolean isFirstTab) {
        List<HomeBaseFeedBean> list = new ArrayList<>();
        if (feedDataList != null) {
            for (int i = 0; i < feedDataList.size(); i++) {
                JSONObject card = feedDataList.getJSONObject(i);
                if (card == null) {
                    continue;
                }
                Integer frontType = card.getInteger("frontType");
                HomeBaseFeedBean bean = null;
                if (frontType != null && frontType == TYPE_VIDEO) {
                    bean = JsonUtil2.fromJson(card.toJSONString(), PersonalVideoModel.class);
                } else if (frontType != null && frontType == TYPE_TITLE && isFirstTab) {
                    bean = JsonUtil2.fromJson(card.toJSONString(), HomeBaseFeedBean.class);
                }
                if (bean != null) {
                    bean.tabType = String.valueOf(tabType);
                    list.add(bean);
                }
            }
        }
        videoList = list;
        return this;
    }
}
