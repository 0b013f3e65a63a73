/*
 * Fetches a user's IM list from the server and fans the result out to registered listeners, and
 * separately fetches a contact list for a one-off callback. Callers register a listener under a
 * long key, then call refreshUserImList with that key. The reply goes to every registered
 * listener, not only the one under the key. The listener map is a plain HashMap held by the
 * singleton, so changes and notifications from different threads are not coordinated.
 */
package com.fenvolin.lib.im.util;

import android.os.Build;

import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.UserImListRes;

import java.util.HashMap;
import java.util.List;

/**
 * 刷新聊天页面的信息流类接口
 *
 */
public class UserImListRefresher {

    private static UserImListRefresher instance;
    /**
     * One listener per key; adding under an existing key replaces the earlier listener.
     */
    private HashMap<Long, UserImListListener> listeners = new HashMap<>();


    public interface UserImListListener {
        void onUserImListLoaded(UserImListRes res, long phantomId, long uniqueId);
    }

    public interface ContactsCallback {
        void onContactsLoaded(List<UserImListRes.SubContactInfo> contactList);//联系人列表
    }

    private UserImListRefresher() {
    }

    /**
     * Double-checked creation: the first caller builds the single instance and later callers reuse
     * it.
     */
    public static UserImListRefresher getInstance() {
        if (instance == null) {
            synchronized (UserImListRefresher.class) {
                if (instance == null) {
                    instance = new UserImListRefresher();
                }
            }
        }
        return instance;
    }

    /**
     * 监听UserImList的刷新回调
     * @param key  区分调用方
     */
    public void addListener(long key, UserImListListener listener) {
        if (listener == null) {
            return;
        }
        listeners.put(key, listener);
    }

    public void removeListener(long key) {
        listeners.remove(key);
    }

    /**
     * 刷新数据的接口，异步拉取成功后回调给所有listener；请求返回503时删除key对应的会话
     */
    public void refreshUserImList(final long key, final long phantom_id, final long unique_id) {
        // A refresh for an unregistered key sends no request at all.
        if (!listeners.containsKey(key)) {
            return;
        }
        RequestManager.sendThorRequest(HttpRequestFactory.spaceMessageUserImList(phantom_id, unique_id), new NetworkCallbackFactory.AbsCommonCallback() {
            @Override
            public void onSuccess(Object data) {
                handleUserImList((UserImListRes) data);
            }

            public void handleUserImList(UserImListRes res) {
                // Listeners removed while the request was in flight are not notified. If a
                // listener adds or removes entries during the loop below, the HashMap iteration
                // throws ConcurrentModificationException.
                if (listeners.isEmpty()) {
                    return;
                }
                // Iteration uses forEach, which needs API 24. Below that level, a plain loop
                // notifies the listeners.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Every listener receives the same response with the ids this refresh was
                    // called with, so a listener can compare phantomId and uniqueId to tell its
                    // own result from others.
                    listeners.values().forEach(listener -> notifyListener(res, phantom_id, unique_id, listener));
                } else {
                    for (UserImListListener listener : listeners.values()) {
                        notifyListener(res, phantom_id, unique_id, listener);
                    }
                }
            }

            private void notifyListener(UserImListRes res, long phantom_id, long unique_id, UserImListListener listener) {
                listener.onUserImListLoaded(res, phantom_id, unique_id);
            }

            @Override
            public void onError(int code, String message) {
                // A 503 reply deletes the conversation stored under the caller's key; any other
                // error code is ignored.
                if(code == 503){
                    IMConversationManager.deleteConversation(key, 0, false,null);
                }
            }
        });
    }

    /**
     * 刷新联系人列表
     */
    public void refreshContactList(final int seek_type, final ContactsCallback callback) {
        // Sends the same request as refreshUserImList with both ids set to 0 and never touches the
        // listener map.
        RequestManager.sendThorRequest(HttpRequestFactory.spaceMessageUserImList(0L, 0L), new NetworkCallbackFactory.AbsCommonCallback() {
            @Override
            public void onSuccess(Object data) {
                handleContactList((UserImListRes) data);
            }

            public void handleContactList(UserImListRes res) {
                // Nothing is delivered when the callback or the response is null, and errors are
                // only logged, so a caller waiting on onContactsLoaded may never hear back.
                if (null != callback && null != res) {
                    callback.onContactsLoaded(res.contactList);
                }
            }

            @Override
            public void onError(int code, String message) {
                ImLog.debug("BuyerTalkRefreshUtil: refreshForNewStrategy error: " + code);
            }
        });
    }


}
