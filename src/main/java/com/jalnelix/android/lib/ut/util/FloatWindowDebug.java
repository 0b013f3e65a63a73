/*
 * Offers a debug-only message bus: listeners register, and sendMessage forwards a message to all
 * of them only when the host app is debuggable and the message's event id has been enabled. A
 * single instance is created eagerly, and the listener set and enabled-id set live on it. Event
 * ids must be enabled through setEnableEvent or setEnableEventIds before any message gets through.
 */
package com.jalnelix.android.lib.ut.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashSet;
import java.util.Set;

/**
 * 代码调试专用
 */
public class FloatWindowDebug {

    public interface SendMessageListener {
        void sendMessage(String message);
    }

    private static final FloatWindowDebug single = new FloatWindowDebug();

    /**
     * A HashSet, so registering the same listener twice has no effect and delivery order is
     * unspecified; access is not synchronized.
     */
    private Set<SendMessageListener> listeners = new HashSet<>();

    private Set<Integer> enableEventIds = new HashSet<>();

    private FloatWindowDebug() {
    }

    public static synchronized FloatWindowDebug getInstance() {
        return single;
    }

    public void setSendMessageListener(SendMessageListener listener){
        listeners.add(listener);
    }

    public void removeMessageListener(SendMessageListener listener){
        listeners.remove(listener);
    }

    public void removeAllListener(){
        // Replaces the set rather than clearing it.
        listeners = new HashSet<>();
    }

    public void sendMessage(final String message,int id){
        if(!isDebug()){
            return;
        }
        try {
            // Ids not enabled are dropped silently.
            if(!enableEventIds.contains(id)){
                return ;
            }
            if(listeners != null && listeners.size() > 0) {
                for(SendMessageListener listener : listeners) {
                    listener.sendMessage(message);
                }
            }
        }catch (Exception e){
            Log.d("WDUT","error" + e.toString());
        }
    }

    public void setEnableEventIds(Set<Integer> enableEventIds) {
        // The caller's set is stored as is, so later changes through setEnableEvent or
        // removeEnableEvent act on that same set.
        this.enableEventIds = enableEventIds;
    }

    public Set<Integer> getEnableEventIds() {
        return enableEventIds;
    }

    public void setEnableEvent(int eventId){
        this.enableEventIds.add(eventId);
    }

    public void removeEnableEvent(int eventId){
        this.enableEventIds.remove(eventId);
    }

    /**
     * Reads FLAG_DEBUGGABLE on each call, so messages are suppressed in non-debuggable builds.
     */
    private boolean isDebug(){
        ApplicationInfo applicationInfo = WDUT.getApplication().getApplicationInfo();
        if(applicationInfo == null){
            return false;
        }
        return (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
