package com.fenvolin.lib.im.request.http.bean.group;

import java.io.Serializable;
import java.util.List;

/**
 * Members of a group as the server gives them.
 */
public class GroupMemberInfoBean implements Serializable {
    public List<GroupMemberInnerInfoBean> memberInfo;

    /**
     * One member: uid is the chat id (numeric text), userId the account id; qualatorStaff 1 marks
     * official staff, note the member's nickname in the group.
     */
    public static class GroupMemberInnerInfoBean implements Serializable {
        public String uid;
        public String userId;
        public String shopId;
        public String name;
        public String headImg;
        public String note;
        public int identity;
        public int memberStatus;
        public int qualatorStaff;
    }
}
