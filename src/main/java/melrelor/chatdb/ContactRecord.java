/*
 * Plain holder pairing a chat contact with its recent-contact entry, plus type, unread count,
 * timestamp and content text.
 */
package melrelor.chatdb;

import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMRecentContact;

/**
 * Dao给实体相应的联系人方
 */

public class ContactRecord {
    public IMChatContact contact;
    public IMRecentContact message;

    public int type;
    public int unreadCount;
    public long timestamp;
    public String content;
}
