package com.fenvolin.lib.im.request.http.bean.search;

import java.util.List;

/**
 * 按关键字搜到的一个会话：searchType 0 为群聊；命中 searchCount 条消息，明细在 msgDetailList
 */
public class SearchMsgBean {
    public long searchIdLong;
    public long realUid;
    public int searchType;
    public String nickName;
    public String note;
    public String headUrl;
    public int searchCount;
    public List<SearchMsgDetailsBean> msgDetailList;
}
