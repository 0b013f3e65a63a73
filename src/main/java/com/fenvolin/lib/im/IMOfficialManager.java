/*
 * Handles official-account messages for the IM layer through one instance that is created on first
 * use. init first asks the server for the IDs of offline official messages. For each ID it then
 * requests messages with a cursor that starts at 0, and keeps repeating while the server returns a
 * nonzero cursor. init then registers OfficialMsgHandler for the "send_official_notify" task on
 * the "official" channel. The other methods read official message bodies, unread counts and
 * contact data from the local stores, or load contact info from the server.
 */
package com.fenvolin.lib.im;

import com.fenvolin.lib.im.dispatch.ImTaskDispatcher;
import com.fenvolin.lib.im.task.ChannelType;
import com.fenvolin.lib.im.task.ImTask;
import com.fenvolin.lib.im.task.NamedNotifyTask;
import com.fenvolin.lib.im.body.OfficialMsgBody;
import com.fenvolin.lib.im.db.IMGroupStore;
import com.fenvolin.lib.im.handler.ContactInfoCallback;
import com.fenvolin.lib.im.handler.OfficialMsgHandler;
import com.fenvolin.lib.im.handler.OfflineIdListCallback;
import com.fenvolin.lib.im.handler.OfflineMsgIdCallback;
import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.packet.PacketFactory;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.log.Logger;
import com.qualator.framework.annotation.Export;

import java.util.List;

/**
 * 官方消息管理类
 */
@Export
public class IMOfficialManager {

    private static IMOfficialManager mInstance;

    private Logger logger = IMUtils.getDefaultLogger();

    public static IMOfficialManager getInstance() {
        // The instance is created on the first call and reused after that.
        if(mInstance == null){
            mInstance = new IMOfficialManager();
        }
        return mInstance;
    }

    protected void init(){
        obtainOfficialOfflineMsg();
        NamedNotifyTask task = new NamedNotifyTask("send_official_notify");
        ChannelType channelType = new ChannelType("official");
        ImTask imTask = new ImTask(task,channelType);
        ImTaskDispatcher.getInstance().registerHandler(new OfficialMsgHandler(), imTask);
    }

    /**
     * 获取官方离线消息
     */
    private void obtainOfficialOfflineMsg(){
        logger.d("official-begin to load offline message");
        Packet packet = PacketFactory.createOfficialOfflineIdListPacket();
        IMHelper.getInstance().sendPacket(packet, new OfflineIdListCallback() {
            @Override
            public void onSuccess(Object object) {
                // The raw payload is cast to a List and passed to the typed callback.
                List list = (List) object;
                onOfflineIdList(list);
            }

            @Override
            public void onOfflineIdList(List<Long> list) {
                logger.d("official-load offline message Id list["+list.size()+"]");
                for (int i = 0; i < list.size(); i++) {
                    // Each element goes through IMUtils.convertLong rather than being cast
                    // straight to Long, and each ID starts with cursor 0.
                    Long id = IMUtils.convertLong(list.get(i));
                    obtainOfficialOfflineMsg(id.longValue(),0);
                }
            }
        });
    }

    /**
     * 获取官方离线消息
     */
    public void obtainOfficialOfflineMsg(final long msgId, long secondMsgId){
        // The packet pairs the message ID with the cursor from the previous reply.
        Packet packet = PacketFactory.createOfficialOfflineMsgPacket(msgId,secondMsgId);
        IMHelper.getInstance().sendPacket(packet, new OfflineMsgIdCallback() {
            @Override
            public void onSuccess(Object object) {
                Long secondMsgId = (Long) object;
                onOfflineMsgId(secondMsgId);
            }

            @Override
            public void onOfflineMsgId(Long secondMsgId) {
                // A nonzero reply means more remains for this ID. For example, a request for (42,
                // 0) that returns 17 is followed by a request for (42, 17), and a reply of 0 ends
                // the chain.
                if(secondMsgId.longValue() != 0){
                    obtainOfficialOfflineMsg(msgId,secondMsgId.longValue());
                }
            }
        });
    }
    /**
     * 获取服务器端联系人信息
     *
     * @param listener    加载联系人信息回调
     */
    public void loadContactInfoFromServer(long uidOrGid, final IMContactManager.ILoadContactListener listener) {
        Packet packet = PacketFactory.createOfficialInfoPacket(uidOrGid);
        IMHelper.getInstance().sendPacket(packet, new ContactInfoCallback() {
            @Override
            public void onSuccess(Object object) {
                List infoList = (List) object;
                onContactInfo(infoList);
            }

            @Override
            public void onContactInfo(List<IMChatOfficial> infoList) {
                // Only the first entry is delivered. An empty list calls neither onSuccess nor
                // onError on the listener.
                if (null != listener && infoList.size()>0) {
                    listener.onSuccess(infoList.get(0));
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                if (null != listener) {
                    listener.onError();
                }
            }
        });
    }
    /**
     * 判断是否是弱提醒类消息
     */
    public boolean isWeakNotify(int chatType,IMMessage message){
        // All three values must match: chat type 2, message direction 2, and a body notify type of
        // 2.
        if(chatType == 2
                && message != null && message.mMsgDirect == 2){
            // The cast assumes that a message passing the checks above carries an OfficialMsgBody.
            OfficialMsgBody msgBody = (OfficialMsgBody) message.mMsgBody;
            if(msgBody != null){
                if(msgBody.mNotifyType == 2){
                    return true;
                }
            }
        }
        return false;
    }

    public String getOfficialOutUrl(IMMessage message){
        OfficialMsgBody msgBody = (OfficialMsgBody) message.mMsgBody;
        // A null body gives an empty string rather than null.
        if(msgBody != null){
            return msgBody.getOutUrl();
        }
        return "";
    }

    public int getOfficialUnreadCount() {
        return IMGroupStore.getInstance().getOfficialUnreadCount();
    }

    public String getOfficialUrl(long uid){
        // Returns an empty string when no contact of type 2 exists for the uid, or when the
        // contact is not an IMChatOfficial.
        IMContact contact = IMContactManager.getContact(uid, 2);
        if (contact != null && contact instanceof IMChatOfficial){
            IMChatOfficial chatOfficialOfflineMsg = (IMChatOfficial) contact;
            return chatOfficialOfflineMsg.mInfoUrl;
        } else {
            return "";
        }
    }

}
