/*
 * Serializable statistics record for one group, holding view, visitor and logged-in member counts
 * behind getters and setters.
 */
package com.jalnelix.expcommunity.vap.community.model;

import java.io.Serializable;

public class GroupStatisticsVO implements Serializable {
    /**
     * A fixed value stops Java serialization from deriving one from the class shape, so adding
     * members alone does not make older serialized data unreadable.
     */
    private static final long serialVersionUID = -7475638278546234226L;
    private Long id;
    /**
     * The counts are boxed and stay null until set; unboxing a null one into an int throws
     * NullPointerException.
     */
    private Integer pageViewNum;
    private Integer pageVisitorNum;
    private Integer loginMembersNum;
    private Long groupId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getPageViewNum() {
        return pageViewNum;
    }

    public void setPageViewNum(Integer pageViewNum) {
        this.pageViewNum = pageViewNum;
    }

    public Integer getPageVisitorNum() {
        return pageVisitorNum;
    }

    public void setPageVisitorNum(Integer pageVisitorNum) {
        this.pageVisitorNum = pageVisitorNum;
    }

    public Integer getLoginMembersNum() {
        return loginMembersNum;
    }

    public void setLoginMembersNum(Integer loginMembersNum) {
        this.loginMembersNum = loginMembersNum;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public static long getSerialVersionUID(){
        return serialVersionUID;
    }

}
