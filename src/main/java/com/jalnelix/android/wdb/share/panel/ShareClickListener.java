package com.jalnelix.android.wdb.share.panel;

import com.jalnelix.android.wdb.share.NewPosterShareDialog;

/**
 * Callback for a click on a share type inside a NewPosterShareDialog.
 */
public interface ShareClickListener {
    /**
     * 分享点击
     * @param shareType 分享类型
     * @param dialog 分享弹框
     * @return 是否处理
     */
    boolean onShareClick(int shareType, NewPosterShareDialog dialog);
}
