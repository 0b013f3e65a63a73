package com.fenvolin.lib.im.request.http.bean.setting;

import java.util.List;

/**
 * 系统消息开关设置：上方说明与各个开关
 */
public class SystemMsgSwitchConfigBean {
    public String upperText;
    public List<MsgSwitch> switchList;

    public static class MsgSwitch {
        public int type;
        /** 1 打开 */
        public int selected;
        public String text;
        public String detail;
    }
}
