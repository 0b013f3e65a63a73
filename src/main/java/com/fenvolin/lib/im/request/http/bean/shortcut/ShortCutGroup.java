package com.fenvolin.lib.im.request.http.bean.shortcut;

import java.io.Serializable;

/**
 * 快捷回复的分组
 */
public class ShortCutGroup implements Serializable {
    public int groupType;
    public int groupNum;
    public String groupName;
}
