// Stand-in for the Meizu push SDK's PushSwitchStatus result (the push service can't be had).
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus extends BasicPushStatus {
    public PushSwitchStatus(String code, String message) {
        super(code, message);
    }
}
