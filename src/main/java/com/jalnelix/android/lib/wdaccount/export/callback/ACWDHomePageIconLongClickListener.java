package com.jalnelix.android.lib.wdaccount.export.callback;

import com.qualator.framework.annotation.Export;

/**
 * 首页icon长按事件
 */
@Export
public interface ACWDHomePageIconLongClickListener {

    /**
     * 长按时回调
     */
    void onIconLongClick();

}
