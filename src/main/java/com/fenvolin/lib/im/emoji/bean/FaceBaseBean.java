package com.fenvolin.lib.im.emoji.bean;

import java.io.Serializable;

/**
 * 表情组与表情共有的：图片地址、是否系统 emoji、是否自定义表情、本地图标资源
 */
public class FaceBaseBean implements Serializable {
    public String loadUrl;
    public boolean isEmoji;
    public boolean isCustomFace;
    public int emojiResourceId;
}
