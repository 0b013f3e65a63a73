package com.fenvolin.lib.im.request.http.bean.worktable;

import java.util.List;

/**
 * 工作报表的一页：考勤报表的行在 workTimeList，工作量和业绩报表的行在 dataList
 */
public class WorkTableListBean<T> {
    public List<T> dataList;
    public List<T> workTimeList;
}
