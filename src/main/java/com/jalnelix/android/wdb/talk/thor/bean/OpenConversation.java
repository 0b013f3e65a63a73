/*
 * Serializable result of opening a conversation. It groups the group's basic info, the current
 * user's role and status, space info and the group list, message and business extras, and a
 * per-group config list. isPurpleTalk is the only derived value; every other member is a plain
 * public field that whoever builds the bean fills in. The nested beans implement Serializable too,
 * because Java serialization of the outer object needs that for its non-null fields.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import com.jalnelix.android.wdb.talk.TalkConfigHolder;
import com.jalnelix.android.wdb.talk.model.GroupConfigBean;

import java.io.Serializable;
import java.util.List;

public class OpenConversation implements Serializable {
    public LocalGroupInfoVoBean localGroupInfoVo;
    public UserInfoBean userInfoVo;
    public List<SpaceExtendBean> spaceExtendVo;
    public MsgInfoBean msgInfoVo;
    public BVizInfo bizInfoVo;

    /**
     * True only when localGroupInfoVo is present and its groupType equals
     * TalkConfigHolder.defaultLimit; a missing group block gives false instead of a
     * NullPointerException.
     */
    public boolean isPurpleTalk() {
        if (localGroupInfoVo == null) {
            return false;
        }
        return localGroupInfoVo.groupType == TalkConfigHolder.defaultLimit;
    }

    public List<GroupConfigBean> configList;

    public List<SpaceGroupBean> groupInfoVo; //群列表

    public SpaceInfoBean spaceInfoVo;     //空间信息


    /**
     * Group-level state; most int fields are flag codes, with their meanings given in the comment
     * beside each one.
     */
    public static class LocalGroupInfoVoBean implements Serializable {
        public String groupId; //群id
        public String groupName;
        public String groupImg;
        public String bgImg;
        public String defaultBgImg;
        public String groupAlias;
        public String groupMaster;  //群主 用户id
        public String groupNotice;
        public int memberCount; //群成员数；包含群主
        public int discuss;   //是否可聊天，1=群聊 0=公告 2=仅群主聊天
        public int forbidden; //用户是否有群权限，0=正常，1=被全局kou e or被禁言
        public int forbiddenJoin;  //是否有入群权限，1=被踢出过群/未加群
        public int dispersed; //群解散标记 0=正常，1=解散
        public int bizStatus; //1无群权限 2无夜聊权限 3 学生
        public int official;  //官方群 1是官方 是否显示XX官方
        public int riskPunish; //0风控用户 1风控用户
        public boolean topNotice; //是否是需要显示置顶入口
        public String groupSettingUrl; //群设置页地址
        public int inGroup;  // 0：已离群   1：在群中

        //群类型，要注意groupType  对应数据库的chatType字段.  0=我要采货  5=普通讨论群  6=认证群 7=紫晶群
        public int groupType;
        public String noticeUrl;
        // 身份图片
        public String ownerIdentityImg;
    }


    public static class UserInfoBean implements Serializable {
        public String userId; //用户id
        public String userImg;
        public String nickName;
        /**
         * Starts at 0, the plain member role per its comment, until it is set.
         */
        public int userRole = 0;    //群身份；0=群员 1=管理员 2=群主
        public String userName; //用户名
        public int forbidden;  //是否禁言，0 = 允许 1=被禁言
        public int forbiddenTime;  //禁言剩余分钟数
        public int bizStatus; //扩展字段，类型整形，业务状态。1：已冻结，2：已永久封禁，3：已注销
        public int inMasterGroup;  //是否已在微店群中；0-否，1-是
        public int riskPunish; //0风控用户 1风控用户
    }

    public static class SpaceInfoBean implements Serializable{
        public String spaceId; //空间id
        public String spaceName; //空间名称
        public String userId; //成员id
        public String spaceImg;
        //空间创建者身份的群数量
        public int groupCount;
        public int spaceSource;
    }

    //消息的扩展信息
    public static class MsgInfoBean implements Serializable {
        public String lastUnReadMsgId;
    }

    public static class BVizInfo implements Serializable {
        public int purpleMemberDays;//入群天数

        public String purpleVChatLimitTips; //最近7天加群权益倒计时文案

        public String purpleVPayUrl; //订阅页面
    }

}
