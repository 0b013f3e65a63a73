/*
 * Serializable record of one sender in a group message, with imId, member id, name, logo, gender,
 * role and group id, all public.
 */
package com.jalnelix.expcommunity.vap.community.model.groupmessage;

import java.io.Serializable;

public class GroupMessageInfo implements Serializable{


    public String imId;
    public String memberId;
    public String gender;
    public String memberName;
    public String memberLogo;
    public int role;
    public String groupId;

}
