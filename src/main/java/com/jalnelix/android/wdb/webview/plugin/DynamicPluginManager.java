/*
 * Process-wide registry that maps a bridge identifier to a list of callback handlers, so
 * identifiers can be registered and withdrawn at run time. Handlers are appended per key,
 * getHandler returns the first one, and getDynamicIdentifyList snapshots the registered keys. The
 * map is a plain HashMap shared through the singleton.
 */
package com.jalnelix.android.wdb.webview.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicPluginManager {

    private final Map<String,List<ICallbackBridgeHandler>> dynamicJSBridgeHandlerCollection = new HashMap<>();

    public static volatile DynamicPluginManager sInstance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock keeps two threads from creating two.
     */
    public static DynamicPluginManager getInstance(){
        if (sInstance == null){
            synchronized (DynamicPluginManager.class){
                if (sInstance == null){
                    sInstance = new DynamicPluginManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * Duplicates are kept, so adding the same handler twice stores it twice; a key mapped to an
     * empty list gets a fresh list.
     */
    public void addCallbackBridge(String key, ICallbackBridgeHandler handler){
        List<ICallbackBridgeHandler> handlerList = dynamicJSBridgeHandlerCollection.get(key);
        if (handlerList == null || handlerList.size() == 0){
            handlerList = new ArrayList<>();
            handlerList.add(handler);
            dynamicJSBridgeHandlerCollection.put(key,handlerList);
        } else {
            handlerList.add(handler);
            dynamicJSBridgeHandlerCollection.put(key,handlerList);
        }
    }


    /**
     * Drops every handler under the key at once.
     */
    public void removeCallbackBridge(String key){
        dynamicJSBridgeHandlerCollection.remove(key);
    }


    /**
     * Returns a copy, so later registry changes don't show in it.
     */
    public List<String> getDynamicIdentifyList(){
        return new ArrayList<>(dynamicJSBridgeHandlerCollection.keySet());
    }


    /**
     * Only the earliest-added handler is returned; the result is null when the key is absent or
     * its list is empty.
     */
    public ICallbackBridgeHandler getHandler(String key){
        List<ICallbackBridgeHandler> handlerList = dynamicJSBridgeHandlerCollection.get(key);
        if (handlerList != null && handlerList.size() != 0){
            return handlerList.get(0);
        }
        return null;
    }


    /**
     * Returns the stored list itself, or null for an unknown key, so changes to it change the
     * registry.
     */
    public List<ICallbackBridgeHandler> getHandlerList(String key){
        return dynamicJSBridgeHandlerCollection.get(key);
    }

    public void clean(){
        dynamicJSBridgeHandlerCollection.clear();
    }
}
