/*
 * Calendar title row in the feed; the JSON key year fills yearInteger, alongside a day count and a
 * time string that is finished on the client.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.alibaba.fastjson.annotation.JSONField;

public class FeedTimeTitleBean extends BaseFeedBean{
    @JSONField(name = "year")
    public int yearInteger;     // 日历的年份：2016 2015 2014
    public int dayInYear;     // 日历的天数：0 1 2 3
    public String timeOfString; // 需要在前端拼接的时间：MM-DD aaa
}
