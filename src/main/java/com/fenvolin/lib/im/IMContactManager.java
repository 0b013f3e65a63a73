package com.fenvolin.lib.im;

import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.util.others.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 联系人（mChatType 0 为用户，1 为群）的内存缓存：先查内存，再查数据库，都没有时先给一个空的联系人并向服务端请求；
 * 也负责把总未读数通知给监听者
 */
public class IMContactManager {

    /**
     * 联系人加载结果
     */
    public interface ILoadContactListener {
        void onSuccess(IMContact contact);

        void onError();
    }

    /**
     * 批量联系人加载结果
     */
    public interface ILoadChatContactArrayListener {
        void onSuccess(List<IMChatContact> contacts);

        void onError();
    }

    /**
     * 总未读数变化
     */
    public interface IUnreadCountChangeListener {
        void unReadCountChange(int unreadCount);
    }

    private static final Map<String, IMContact> sContacts = new ConcurrentHashMap<String, IMContact>();

    private static final List<IUnreadCountChangeListener> sUnreadListeners =
            new CopyOnWriteArrayList<IUnreadCountChangeListener>();

    private static String key(long id, int chatType) {
        return chatType + ":" + id;
    }

    /**
     * 内存或数据库里的联系人，都没有时为 null
     */
    public static IMContact getContactOnlyFromMemoryAndDb(long id, int chatType) {
        IMContact contact = sContacts.get(key(id, chatType));
        if (contact != null) {
            return contact;
        }
        if (id == 100L) {
            contact = AbsContactCommonOperator.loadContact(id, chatType);
        } else if (chatType == 0) {
            contact = IMChatManager.getInstance().loadContact(id);
        } else if (chatType == 1) {
            contact = IMChatGroupManager.getInstance().loadContact(id);
        }
        if (contact != null) {
            sContacts.put(key(id, chatType), contact);
        }
        return contact;
    }

    /**
     * 总给出一个联系人：内存、数据库都没有时建一个只有 id 的，并向服务端要它的资料
     */
    public static IMContact getContact(long id, int chatType) {
        IMContact contact = getContactOnlyFromMemoryAndDb(id, chatType);
        if (contact != null) {
            return contact;
        }
        contact = createAndCache(id, chatType);
        AbsContactCommonOperator.requestChatContact(id, chatType, new UpdateMemoryListener(null));
        return contact;
    }

    /**
     * 群联系人按群类型请求资料
     */
    public static IMContact getContact(long id, int chatType, int groupType) {
        IMContact contact = getContactOnlyFromMemoryAndDb(id, chatType);
        if (contact != null) {
            return contact;
        }
        contact = createAndCache(id, chatType);
        if (contact instanceof IMChatGroupInfo) {
            ((IMChatGroupInfo) contact).groupType = groupType;
        }
        AbsContactCommonOperator.requestChatContact(id, chatType, groupType, new UpdateMemoryListener(null));
        return contact;
    }

    public static void getContact(long id, int chatType, ILoadContactListener listener) {
        getContact(id, chatType, listener, false);
    }

    /**
     * 本地有时先回调本地的；fromServer 或本地没有时再向服务端请求，结果写回缓存后回调
     */
    public static void getContact(long id, int chatType, ILoadContactListener listener, boolean fromServer) {
        IMContact contact = getContactOnlyFromMemoryAndDb(id, chatType);
        if (contact != null && !fromServer) {
            if (listener != null) {
                listener.onSuccess(contact);
            }
            return;
        }
        if (contact == null) {
            createAndCache(id, chatType);
        }
        AbsContactCommonOperator.requestChatContact(id, chatType, new UpdateMemoryListener(listener));
    }

    private static IMContact createAndCache(long id, int chatType) {
        IMContact contact = AbsContactCommonOperator.createContact(id, chatType);
        IMContact old = sContacts.get(key(id, chatType));
        if (old != null) {
            return old;
        }
        sContacts.put(key(id, chatType), contact);
        return contact;
    }

    /**
     * 服务端的资料并进缓存里的同一个对象，界面持有的引用随之更新
     */
    private static IMContact mergeIntoMemory(IMContact contact, int chatType) {
        String k = key(contact.mId, chatType);
        IMContact exist = sContacts.get(k);
        if (exist != null && exist != contact && exist.getClass() == contact.getClass()) {
            exist.copyFrom(contact);
            return exist;
        }
        sContacts.put(k, contact);
        return contact;
    }

    private static int chatTypeOf(IMContact contact) {
        return contact instanceof IMChatGroupInfo ? 1 : 0;
    }

    private static class UpdateMemoryListener implements ILoadContactListener {
        private final ILoadContactListener mListener;

        UpdateMemoryListener(ILoadContactListener listener) {
            mListener = listener;
        }

        @Override
        public void onSuccess(IMContact contact) {
            IMContact result = contact;
            if (contact != null) {
                result = mergeIntoMemory(contact, chatTypeOf(contact));
            }
            if (mListener != null) {
                mListener.onSuccess(result);
            }
        }

        @Override
        public void onError() {
            if (mListener != null) {
                mListener.onError();
            }
        }
    }

    public static void addOrUpdateContactOnlyInMemory(long id, IMContact contact) {
        if (contact == null) {
            return;
        }
        mergeIntoMemory(contact, chatTypeOf(contact));
    }

    /**
     * 更新内存并存进数据库
     */
    public static boolean addOrUpdateContact(IMContact contact, int chatType) {
        if (contact == null) {
            return false;
        }
        IMContact merged = mergeIntoMemory(contact, chatType);
        return AbsContactCommonOperator.saveContact(merged, chatType);
    }

    public static boolean addOrUpdateContact(List<? extends IMContact> contacts, int chatType) {
        if (contacts == null || contacts.isEmpty()) {
            return true;
        }
        List<IMContact> merged = new ArrayList<IMContact>();
        for (IMContact contact : contacts) {
            if (contact != null) {
                merged.add(mergeIntoMemory(contact, chatType));
            }
        }
        return AbsContactCommonOperator.saveContact(merged, chatType);
    }

    public static void deleteContact(List<Long> ids, int chatType) {
        if (ids == null) {
            return;
        }
        for (Long id : ids) {
            sContacts.remove(key(id, chatType));
        }
        AbsContactCommonOperator.deleteContact(ids, chatType);
    }

    public static void clear() {
        sContacts.clear();
    }

    public static int getAllUnreadCount() {
        return IMConversationManager.getAllUnreadCount();
    }

    public static void addUnreadCountChangeListener(IUnreadCountChangeListener listener) {
        if (listener != null && !sUnreadListeners.contains(listener)) {
            sUnreadListeners.add(listener);
        }
    }

    public static void removeUnreadCountChangeListener(IUnreadCountChangeListener listener) {
        sUnreadListeners.remove(listener);
    }

    /**
     * 在主线程把当前总未读数告诉每个监听者
     */
    public static void notifyUnreadCountChange() {
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                int count = getAllUnreadCount();
                for (IUnreadCountChangeListener listener : sUnreadListeners) {
                    listener.unReadCountChange(count);
                }
            }
        });
    }
}
