/*
 * Result of a permission check; data is the server's boolean answer and is false when absent.
 */
package com.jalnelix.live.push.bean.result;

/**
 * 权限
 */
public class PermissionBean extends BaseLiveBean {

    public boolean data;


}
