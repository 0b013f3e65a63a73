package com.fenvolin.lib.im.emoji.bean;

import java.util.Map;

/**
 * 面板里的一个表情：key 为发送的文字（如 [微笑]），fileName、fileAnimName 为表情包里的静态、动图文件，
 * faceId 非 0 的是用户的自定义表情
 */
public class FaceItem extends FaceBaseBean {
    public String key;
    public String fileName;
    public String fileAnimName;
    public String loadAnimUrl;
    public boolean isAnim;
    public String groupName;
    public String sourceGroup;
    public String emojiDes;
    public long faceId;
    public boolean isDelEmojiTag;
    public Map<String, String> ipFaceReportParams;
}
