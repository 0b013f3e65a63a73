/*
 * Receives batches of plain and merged messages with the room id, plus the group id of messages
 * from another room.
 */
package msgutils;

import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;

import java.util.ArrayList;

/**
 * 直播间消息数据回调
 */

public interface LiveMsgListener {

    public void onOtherMsgReciever(ArrayList<WDMsg> msgList, String groupId);

    public void onMergeMsgReciever(ArrayList<WDMsg> msgList, String groupId);

    public void onQuitOtherGroup(String groupId);
}
