// Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in and share service not rebuilt here: hears how a Weibo share ended.
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {
    void onComplete();

    void onError(UiError error);

    void onCancel();
}
