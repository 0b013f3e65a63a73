package com.jalnelix.android.wdb.share.interfaces;

/**
 * 分享各渠道结果的回调，与 com.qualator.share 的同名接口一致。
 */
public interface OnShareCallbackListener extends com.qualator.share.interfaces.OnShareCallbackListener {
}
