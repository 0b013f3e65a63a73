package com.fenvolin.lib.im.wire;

/**
 * 发消息的客户端类型，随登录与消息报文上报
 */
public enum EConstSourceTypes {
    CLIENT_TYPE_NATIVE_ANDROID_FENVOLIN(1),
    CLIENT_TYPE_NATIVE_ANDROID_QUALATOR(2),
    CLIENT_TYPE_NATIVE_ANDROID_DAIGOU(3),
    CLIENT_TYPE_NATIVE_ANDROID_BANJIA(4),
    CLIENT_TYPE_NATIVE_ANDROID_SHANGXIN(5),
    CLIENT_TYPE_NATIVE_ANDROID_QUALATOR20(6);

    private final int value;

    EConstSourceTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
