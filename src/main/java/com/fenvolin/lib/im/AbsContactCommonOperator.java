/*
 * Routes contact operations to one of two singleton managers by an integer type: 0 goes to
 * IMChatManager and 1 to IMChatGroupManager. The static helpers create, load, request, save and
 * delete contacts this way. The abstract instance methods declare unread counts and the
 * per-manager operations for subclasses to supply. Any type other than 0 or 1 makes the save
 * methods return false and the request and delete methods do nothing, while createContact falls
 * back to a plain IMContact.
 */
package com.fenvolin.lib.im;

import com.fenvolin.lib.im.group.IMChatGroupInfo;

import java.util.List;

public abstract class AbsContactCommonOperator {

    /**
     * 创建联系人实例对象，但注意并没有持久化到数据库中。
     * @param id
     * @param type
     * @return
     */
    public static IMContact createContact(long id, int type) {
        // Type picks the concrete class: 0 gives IMChatContact, 1 gives IMChatGroupInfo, anything
        // else the base IMContact; e.g. createContact(5, 2) returns a plain IMContact with id 5.
        if (0 == type) {
            return new IMChatContact(id);
        } else if (1 == type) {
            return new IMChatGroupInfo(id);
        }else {
            return new IMContact(id);
        }
    }

    /**
     * For id 100 a new IMChatContact named "系统通知" is built and returned whatever the type, after
     * the type 0 or 1 dispatch has already run; every other id yields the stored contact of type 0
     * or 1, or null.
     */
    public static IMContact loadContact(long id, int type) {
        IMContact stored = null;
        if (0 == type) {
            stored = IMChatManager.getInstance().loadContact(id);
        } else if (1 == type) {
            stored = IMChatGroupManager.getInstance().loadContact(id);
        }

        // 系统通知联系人
        if (id == 100L) {
            IMContact contact = new IMChatContact(id);
            contact.mName = "系统通知";
            return contact;
        }
        // Stays null when the type is neither 0 nor 1; otherwise it is whatever the chosen manager
        // returned.
        return stored;
    }

    /**
     * For a type other than 0 or 1 the listener is never handed on, so no callback comes from this
     * path.
     */
    public static void requestChatContact(long userId,int type,
                                          IMContactManager.ILoadContactListener listener) {
        if (0 == type) {
            IMChatManager.getInstance().requestChatContact(userId, listener);
        } else if (1 == type) {
            IMChatGroupManager.getInstance().requestChatContact(userId, listener);
        }
    }

    /**
     * The dispatch matches the overload above, except that groupType is passed only on the type 1
     * path; type 0 ignores it.
     */
    public static void requestChatContact(long userId, int type, int groupType,
                                          IMContactManager.ILoadContactListener listener) {
        if (0 == type) {
            IMChatManager.getInstance().requestChatContact(userId,listener);
        } else if (1 == type) {
            IMChatGroupManager.getInstance().
                    requestChatContactWithGroupType(userId, groupType, listener);
        }
    }

    /**
     * Batch lookups take no type and always go to IMChatManager, so they serve only type 0
     * contacts.
     */
    public static List<IMChatContact> loadChatContact(long[] ids) {
        return IMChatManager.getInstance().loadChatContacts(ids);
    }

    /**
     * Like loadChatContact, this always goes to IMChatManager, whatever kind of ids are passed.
     */
    public static void requestChatContact(long[] ids,
                                          IMContactManager.ILoadChatContactArrayListener listener) {
        IMChatManager.getInstance().requestChatContacts(ids,listener);
    }

    /**
     * False also comes back, with nothing saved, for an unknown type, so a false result does not
     * tell a failed save from a bad type.
     */
    public static boolean saveContact(IMContact contact,int type){
        if (0 == type) {
            return IMChatManager.getInstance().saveContact(contact);
        } else if (1 == type) {
            return IMChatGroupManager.getInstance().saveContact(contact);
        }
        return false;
    }

    public static boolean saveContact(List<IMContact> contactList,int type){
        if (0 == type) {
            return IMChatManager.getInstance().saveContact(contactList);
        } else if (1 == type) {
            return IMChatGroupManager.getInstance().saveContact(contactList);
        }
        return false;
    }

    /**
     * Has no return value, so an unknown type is a silent no-op.
     */
    public static void deleteContact(List<Long> contactIdList,int type){
        if (0 == type) {
            IMChatManager.getInstance().deleteContact(contactIdList);
        } else if (1 == type) {
            IMChatGroupManager.getInstance().deleteContact(contactIdList);
        }
    }

    public abstract int getUnreadCount();

    public abstract int getUnreadCount(long id);

    /**
     * These take no type argument, unlike the static helpers, so routing by type happens only in
     * the static methods.
     */
    protected abstract IMContact loadContact(long id);
    protected abstract void requestChatContact(long userId,
                                               IMContactManager.ILoadContactListener listener);
    protected abstract boolean saveContact(IMContact contact);
    protected abstract boolean saveContact(List contactList);
    protected abstract void deleteContact(List<Long> contactIdList);

}
