package com.fenvolin.lib.im.request.http.bean.setting;

import java.util.List;

/**
 * 客服分流设置：均衡分配、老客户优先、主账号、离线池四组策略，每组列出可选项并标出选中的一项
 */
public class DistributeConfigBean {
    public StrategyBean distributeStrategy;
    public StrategyBean recentCustomerStrategy;
    public StrategyBean primaryAccountStrategy;
    public StrategyBean offLinePoolStrategy;

    public static class StrategyBean {
        /** 页面上方的说明 */
        public String upperText;
        public List<Strategy> strategyList;
        /** 本地记下的当前项，不来自服务端 */
        public transient Strategy currStrategy;
    }

    public static class Strategy {
        public int type;
        /** 1 选中 */
        public int selected;
        public String text;
        public String desc;
        public String detail;
        /** 说明后面的链接：文字与地址 */
        public LinkBean url;
    }

    public static class LinkBean {
        public String msg;
        public String url;
    }
}
