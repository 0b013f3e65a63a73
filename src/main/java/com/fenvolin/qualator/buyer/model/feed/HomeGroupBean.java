/*
 * Community-group card data held as strings, with members' pictures joined by commas.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.Arrays;
import java.util.List;

public class HomeGroupBean {
    public String communityGroupId;         //圈子id
    public String communityGroupLogo;       //圈子图标
    public String communityGroupBackgroud;  //圈子背景
    public String communityGroupName;       //圈子名称
    public String communityGroupDesc;       //圈子描述
    public String communityGroupMemberPicList;  //圈子成员头像，逗号分隔
    public String communityGroupMemberCount;
    public String communityGroupTopicCount;
    public String communityGroupAllUrl;     //跳转圈子的url
    public String city;

    /**
     * Splits the comma-joined picture field, which must be non-null, into a fixed-size list.
     * String.split drops trailing empty parts, so "a,b," gives [a, b], while "a,,b" keeps an empty
     * middle entry.
     */
    public List<String> getGroupMemberPicList() {
        String[] list = communityGroupMemberPicList.split(",");
        return Arrays.asList(list);
    }

}
