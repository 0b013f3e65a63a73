/*
 * Serializable base holding holdType, which starts as VIEW_TYPE_REMOVE (2); the constants give
 * view types and a code.
 */
package com.jalnelix.expcommunity.vap.community;

import java.io.Serializable;

public class BaseManageBean implements Serializable{

    public static final int VIEW_TYPE_APPLY=1;
    //移除成员/转交群主权限
    public static final int VIEW_TYPE_REMOVE= 2;

    public static final int SERVER_ERROR = 1000;

    public int holdType =VIEW_TYPE_REMOVE;

}
