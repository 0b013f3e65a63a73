package com.jalnelix.android.wdb.lab;

import android.support.annotation.DrawableRes;

/**
 * icon展示和切换总类型
 *
 */

public class IconCompact {

    // 图标资源id
    public @DrawableRes int icon;
    // 描述
    public String des;
    // 标识用户是否已经切换此图标
    public boolean selected;
    // ICON 展示位置，需要与模板对应
    public int type;
    // ICON 别名点击触发组件的包名路径
    public String activity;

}
