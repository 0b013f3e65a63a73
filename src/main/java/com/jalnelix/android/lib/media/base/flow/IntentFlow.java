package com.jalnelix.android.lib.media.base.flow;

import android.app.Activity;
import android.content.Intent;

import framework.service.Service2;

/**
 * 与Intent绑定的导航流
 */

public interface IntentFlow<T extends CaptureRequest2> extends Service2 {

    /**
     * 启动流
     */
    void launch(Activity fa, T request);

    /**
     * 创建Intent，由外部Activity进行启动
     */
    Intent createIntent();

    /**
     * 创建Intent，由外部Activity进行启动
     */
    Intent createIntent(String assetGroupId, int tabs,int position);
    /**
     * 创建Intent，由外部Activity进行启动
     */
    Intent createIntent(String assetGroupId, int tabs,int position,boolean multipleChoice);
}
