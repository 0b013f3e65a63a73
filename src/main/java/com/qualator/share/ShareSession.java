package com.qualator.share;

import com.tencent.tauth.Tencent;

/**
 * 正在进行的分享用到的 QQ 实例，分享页把 onActivityResult 转给它。
 */
public final class ShareSession {

    public static Tencent tencentApi;

    private ShareSession() {
    }
}
