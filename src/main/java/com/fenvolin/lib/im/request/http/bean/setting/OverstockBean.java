package com.fenvolin.lib.im.request.http.bean.setting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 客服积压消息提醒设置：提醒的星期（1-7）、时间段、触发条件与提醒接收人
 */
public class OverstockBean implements Serializable {
    public List<Integer> weeks = new ArrayList<>();
    public String beginTime = "";
    public String endTime = "";
    /** 未读客户数达到多少个时提醒，0 为不按客户数 */
    public int cusCount;
    /** 未读消息数达到多少条时提醒，0 为不按消息数 */
    public int msgCount;
    public boolean notifyShop;
    public boolean notifyOthers;
    public boolean notifySelf;
    /** 选中的其他接待客服 */
    public ArrayList<OverstockCustomerBean> customers = new ArrayList<>();
}
