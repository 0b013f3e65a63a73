package com.fenvolin.lib.im.request.http.bean.subaccount;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.request.http.bean.RecentContactListBean;

import java.util.List;

/**
 * 离线消息池的一页联系人：没有子账号接待的买家，按最后一条消息的时间从新到旧
 */
public class OfflineMsgBean {
    public List<OfflineContact> offlineMsgList;

    public static class OfflineContact {
        public long uid;
        public long realUid;
        public String name;
        public String headImg;
        /** 最后一条消息的时间，毫秒；下一页从这个时间以前取 */
        public long time;
        /** 联系人发来的消息，第一条是最新的 */
        public List<RecentContactListBean.LastMessage> msgData;
        /** 由 msgData 的第一条解析出的消息，列表里显示它的摘要 */
        public IMMessage lastMsg;
        public boolean isSelect;
    }
}
