package com.fenvolin.lib.im.ui.search;

/**
 * 本地搜索命中的群：群资料与命中的群成员名字、备注
 */
public class IMSearchGroupDBBean {
    public long gid;
    public String groupName;
    public String headUrl;
    public String groupMemberName;
    public String groupMemberMemo;
    public int groupMemberCount;
    public int groupType;
    public String groupExtension;
}
