/*
 * Reports whether the live-room feature is available, passing the answer straight through from the
 * chat settings.
 */
package com.jalnelix.android.wdb.talk.util;

import melrelor.im.ChatSettings;

public class ModuleStateUtil {

    /**
     * 插件属性 直播间是否有效
     *
     * @return true 有效
     */
    public static boolean isLiveAvailable() {
        return ChatSettings.isLiveAvailable();
    }
}
