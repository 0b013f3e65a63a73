package com.jalnelix.android.wdb.share.interfaces;

/**
 * 分享页关闭时的回调，与 com.qualator.share 的同名接口一致。
 */
public interface OnFinishShareCallbackListener extends com.qualator.share.interfaces.OnFinishShareCallbackListener {
}
