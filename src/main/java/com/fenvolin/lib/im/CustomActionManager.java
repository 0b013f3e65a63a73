/*
 * Registry mapping each custom action type to one listener supplied by the host, used to ask that
 * listener for data either asynchronously through a callback or synchronously as a string map.
 * Registration keeps the first listener for an action and refuses later ones, logging an error,
 * until unregisterListener removes it. Both request methods look up the listener for the action
 * and delegate to it; when none is registered, the async form calls nothing and the sync form
 * returns null.
 */
package com.fenvolin.lib.im;

import com.fenvolin.lib.im.util.ImLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomActionManager {

    /**
     * Created eagerly at class load, so getInstance needs no lazy check.
     */
    private static CustomActionManager instance = new CustomActionManager(); 

    /**
     * ConcurrentHashMap allows access from several threads but throws on null keys or values, so
     * neither the action nor the listener may be null.
     */
    private Map<IMHelper.CustomActions, IMHelper.ICustomActionListener> listeners = new ConcurrentHashMap<>();

    private CustomActionManager() {

    }

    public static CustomActionManager getInstance() {
        return instance;
    }

    /**
     * 注册定制化接口的实现类
     *
     * @param customActions
     * @param iCustomActionListener
     */
    public void registerListener(IMHelper.CustomActions customActions, IMHelper.ICustomActionListener iCustomActionListener) {
        // A duplicate registration keeps the existing listener instead of replacing it.
        if (!listeners.containsKey(customActions)) {
            listeners.put(customActions, iCustomActionListener);
            ImLog.info("add coustom action listener success, action : " + customActions);
        } else {
            ImLog.error("add coustom action listener fail, action : " + customActions);
        }
    }

    /**
     * 解注册定制化接口的实现类
     *
     * @param customActions
     */
    public void unregisterListener(IMHelper.CustomActions customActions) {
        if (listeners.containsKey(customActions)) {
            listeners.remove(customActions);
            ImLog.info("remove coustom action listener success, action : " + customActions);
        } else {
            ImLog.error("remove coustom action listener fail, action : " + customActions);
        }
    }

    /**
     * 异步获取定制化接口数据
     *
     * @param customActions
     * @param Data
     * @param callback
     */
    public void requestAction(IMHelper.CustomActions customActions, final Map Data, final IMHelper.ICustomActionCallback callback) {
        ImLog.info("will request coustom action listener , action : " + customActions);
        // Scans the entries comparing keys with equals, which finds the same listener a direct
        // lookup would; a null customActions throws here.
        for (Map.Entry<IMHelper.CustomActions, IMHelper.ICustomActionListener> map : listeners.entrySet()){
            if (customActions.equals(map.getKey())){
                ImLog.info("got coustom action listener ,action : " + customActions);
                final IMHelper.ICustomActionListener listener = map.getValue();
                // The callback is passed on unchanged; the listener decides whether it is invoked
                // and on which thread.
                listener.customAction(Data,callback);
                return;
            }
        }
        ImLog.error("no coustom action listener can be request, action : " + customActions);
    }

    /**
     * 同步获取定制化接口数据
     *
     * @param customActions
     * @param Data
     * @return
     */
    public Map<String,String> requestActionSync(IMHelper.CustomActions customActions, final Map Data) {
        ImLog.info("will request sync coustom action listener , action : " + customActions);
        for (Map.Entry<IMHelper.CustomActions, IMHelper.ICustomActionListener> map : listeners.entrySet()){
            if (customActions.equals(map.getKey())){
                ImLog.info("got coustom action listener ,action : " + customActions);
                return map.getValue().customAction(Data);
            }
        }
        ImLog.error("no coustom action listener can be request, action : " + customActions);
        // null means no listener is registered for this action, so callers must check for it.
        return null;
    }

}
