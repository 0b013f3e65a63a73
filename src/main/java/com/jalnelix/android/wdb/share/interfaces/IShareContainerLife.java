package com.jalnelix.android.wdb.share.interfaces;

import android.content.Intent;

/**
 * 需要分享页转交 onActivityResult 的 sharer。
 */
public interface IShareContainerLife {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
