package com.qualator.share.view;

/**
 * 分享面板的点击回调。
 */
public final class SharePanel {

    private SharePanel() {
    }

    /** 点了第 index 个渠道 */
    public interface OnShareListener {
        void onShare(int index);
    }

    public interface OnShareItemClickListener {
        void onShareItemClick(int item);
    }
}
