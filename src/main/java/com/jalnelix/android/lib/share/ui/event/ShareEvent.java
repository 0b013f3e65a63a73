package com.jalnelix.android.lib.share.ui.event;

/**
 * 站内分享卡片发送成功，选联系人的页面收到后关闭。
 */
public class ShareEvent {
}
