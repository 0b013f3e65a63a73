// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect), a sign-in and share service not rebuilt here: request codes of the QQ screens.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_LOGIN = 0x2a01;
    public static final int REQUEST_QQ_SHARE = 0x2a02;
}
