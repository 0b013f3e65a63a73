package com.fenvolin.lib.im.ui.shortcut;

import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.shortcut.ShortCutGroup;
import com.fenvolin.lib.im.request.http.bean.shortcut.ShortCutMessage;

import java.util.List;

/**
 * 快捷回复的服务端操作：分组列表、新增与修改，经聊天模块的 thor 请求发出
 */
public class ShortCutMessageManager {

    private static final ShortCutMessageManager sInstance = new ShortCutMessageManager();

    public static ShortCutMessageManager getInstance() {
        return sInstance;
    }

    /** groupType 的分组 */
    public void getShortCutGroups(int groupType, IRespCallback<List<ShortCutGroup>> callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createGetQuickReplyGroups(groupType), callback);
    }

    /** 新增：message 带着选中分组的 groupType 和 groupNum */
    public void addShortCutMessage(ShortCutMessage message, IRespCallback<Object> callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createAddQuickReply(message.msgData,
                message.groupType, message.groupNum), callback);
    }

    /** 修改 message 的文字，放进 group */
    public void updateShortCutMessage(ShortCutGroup group, ShortCutMessage message, IRespCallback<Object> callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createUpdateQuickReply(message.msgId, message.msgData,
                group.groupType, group.groupNum), callback);
    }
}
