package com.jalnelix.android.wdb.share.interfaces;

/**
 * 一次分享结束(成功、失败或取消)时调用。
 */
public interface ShareEnd {
    void end();
}
