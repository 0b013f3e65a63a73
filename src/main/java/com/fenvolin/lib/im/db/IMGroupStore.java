package com.fenvolin.lib.im.db;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.request.http.bean.shortcut.ShortCutMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import melrelor.imdb.ImStorage;

/**
 * 群资料、公众号未读数与快捷回复的本地存取。快捷回复以 JSON 存在聊天库的配置表里（键 im_shortcut_messages），
 * 没联网时列表页先显示它
 */
public class IMGroupStore {

    private static final String KEY_SHORTCUTS = "im_shortcut_messages";

    private static final IMGroupStore sInstance = new IMGroupStore();

    public static IMGroupStore getInstance() {
        return sInstance;
    }

    public IMChatGroupInfo getGroup(long groupId) {
        return ImStorage.getGroup(groupId);
    }

    /**
     * 公众号会话（mChatType 2）的未读总数
     */
    public int getOfficialUnreadCount() {
        int count = 0;
        for (IMConversation conversation : IMConversationManager.getAllConversation()) {
            if (conversation.mChatType == 2) {
                count += conversation.getUnreadCount();
            }
        }
        return count;
    }

    public synchronized List<ShortCutMessage> getShortCutMessages() {
        List<ShortCutMessage> list = new ArrayList<ShortCutMessage>();
        String text = ImStorage.readPrefString(KEY_SHORTCUTS);
        if (text == null || text.length() == 0) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                ShortCutMessage msg = new ShortCutMessage();
                msg.msgId = obj.optInt("id");
                msg.uid = obj.optLong("uid");
                msg.msgData = obj.optString("msgData", null);
                msg.content = msg.msgData;
                msg.isDefault = obj.optInt("isDefault");
                msg.groupType = obj.optInt("groupType");
                msg.groupNum = obj.optInt("groupNum");
                list.add(msg);
            }
        } catch (JSONException e) {
            return new ArrayList<ShortCutMessage>();
        }
        return list;
    }

    public synchronized void saveShortCutMessages(List<ShortCutMessage> messages) {
        JSONArray array = new JSONArray();
        if (messages != null) {
            for (ShortCutMessage msg : messages) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("id", msg.msgId);
                    obj.put("uid", msg.uid);
                    obj.put("msgData", msg.msgData != null ? msg.msgData : msg.content);
                    obj.put("isDefault", msg.isDefault);
                    obj.put("groupType", msg.groupType);
                    obj.put("groupNum", msg.groupNum);
                } catch (JSONException e) {
                    continue;
                }
                array.put(obj);
            }
        }
        ImStorage.writePref(KEY_SHORTCUTS, array.toString());
    }

    /**
     * 按 msgId 删掉一条
     */
    public synchronized void deleteShortCutMessage(ShortCutMessage message) {
        if (message == null) {
            return;
        }
        List<ShortCutMessage> list = getShortCutMessages();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).msgId == message.msgId) {
                list.remove(i);
            }
        }
        saveShortCutMessages(list);
    }
}
