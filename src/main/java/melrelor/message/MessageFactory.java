/*
 * Builds message content objects by app id and sub-command. Non-empty content is passed through
 * IMUtils.fromHtml first.
 */
package melrelor.message;

import android.text.TextUtils;

import com.fenvolin.lib.im.extension.AbsMsgContent;
import com.fenvolin.lib.im.extension.ExtensionConfigManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;

import java.util.Map;

public class MessageFactory {
    public static AbsMsgContent createMessage(int appId, int subCmd, String content, Map<String, Object> params) {
        // Calls the full form with a null source map.
        return createMessage(appId, subCmd, content, params, null);
    }

    public static AbsMsgContent createMessage(int appId, int subCmd, String content, Map<String, Object> params, Map<String, Object> source) {
        if (!TextUtils.isEmpty(content)) {
            try {
                content = IMUtils.fromHtml(content);
            } catch (Exception e) {
                // If conversion fails, the unconverted content is still passed on to the lookup.
                ImLog.warn("createMsgBody fail:" + e.getMessage());
            }
        }
        return ExtensionConfigManager.getInstance().getMsgContent(appId, subCmd, content, params, source);
    }
}
