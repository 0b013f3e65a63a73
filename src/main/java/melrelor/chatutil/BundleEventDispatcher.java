/*
 * Forwards IM event bundles to NewSpaceManager.INSTANCE, with one static method per event kind,
 * and each method drops a null bundle before making the call. ImBroadcastReceiver reaches these
 * methods after taking the "info" bundle out of a local broadcast.
 */
package melrelor.chatutil;

import android.os.Bundle;

import melrelor.im.NewSpaceManager;

/**
 * 事件分发器
 */
public class BundleEventDispatcher {

    /**
     * 收到自己发出的新消息
     */
    public static void sendSelfMessage(Bundle info) {
        // A null bundle means the broadcast had no "info" extra, so the event stops here and never
        // reaches the manager.
        if (null == info) {
            return;
        }
        NewSpaceManager.INSTANCE.onSendMessage(info);
    }

    /**
     * 收到消息撤回的消息
     */
    public static void recallMessage(Bundle info){
        if (null == info) {
            return;
        }
        NewSpaceManager.INSTANCE.onRecallMessage(info);
    }

    /**
     * 群成员变更
     */
    public static void memberChange(Bundle info) {
        if (null == info) {
            return;
        }
        NewSpaceManager.INSTANCE.onSaveMessage(info);
    }

    /**
     * 群信息变更
     */
    public static void infoChange(Bundle info) {
        if (null == info) {
            return;
        }
        NewSpaceManager.INSTANCE.onGroupUpdate(info);
    }

    /**
     * 群封禁
     */
    public static void groupBanned(Bundle info) {
        if (null == info) {
            return;
        }
        NewSpaceManager.INSTANCE.onGroupImageUpdate(info);
    }


}
