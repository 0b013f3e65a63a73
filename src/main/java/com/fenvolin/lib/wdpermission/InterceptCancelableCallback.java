package com.fenvolin.lib.wdpermission;

/**
 * A request listener that wants to hear when the user declined the explanation shown before the
 * system prompt (instead of a denial of every permission).
 */
public interface InterceptCancelableCallback {
    void onCancel(WDPermission permission);
}
