/*
 * Plain holder for a group's extended info, with numeric ids and an optional SpecialInfo label
 * made of level, colour and text.
 */
package com.fenvolin.lib.im.request.http.bean.group;

public class GroupExtendInfo {
    public long groupId;
    public String groupLogo;
    public int groupType;
    public long lastMessageId;

    public long spaceId;

    public SpecialInfo specialInfo;

    public static class SpecialInfo {
        public int labelLevel;
        public String color;
        public String text;
    }
}
