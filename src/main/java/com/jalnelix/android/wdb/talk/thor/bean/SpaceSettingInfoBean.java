/*
 * Pairs a group's basic info with the current user's role info, reusing OpenConversation's nested
 * beans.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

public class SpaceSettingInfoBean implements Serializable {

    public OpenConversation.LocalGroupInfoVoBean localGroupInfoVo; //群基本信息
    public OpenConversation.UserInfoBean localUserInfoVo;  //用户角色信息
}
