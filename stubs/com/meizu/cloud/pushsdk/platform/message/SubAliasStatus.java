// Stand-in for the Meizu push SDK's SubAliasStatus result (the push service can't be had).
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus extends BasicPushStatus {
    public SubAliasStatus(String code, String message) {
        super(code, message);
    }
}
