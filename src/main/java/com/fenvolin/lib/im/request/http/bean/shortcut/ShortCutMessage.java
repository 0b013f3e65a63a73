package com.fenvolin.lib.im.request.http.bean.shortcut;

import java.io.Serializable;

/**
 * 一条快捷回复：msgData 为正文（content 为发送时用的同一段文字），isDefault 为 1 的是系统预置的
 */
public class ShortCutMessage implements Serializable {
    public int msgId;
    public long uid;
    public String msgData;
    public String content;
    public int isDefault;
    public int groupType;
    public int groupNum;
    /** 在列表里的排序号，拖动交换两条时互换 */
    public int dragNum;
}
