/*
 * Declares the remote calls the talk module makes for space group chats, messages, relations and
 * config. Each method is bound to a remote method name, version and scope by its @ThorApi
 * annotation. No method returns a value: callers pass a request and a ThorCallback whose type
 * argument is the result type, and the outcome arrives through that callback. Callers get an
 * implementation from ThorManager.getInstance().getService(TalkService::class.java), as
 * TalkShareListActivity does before calling getUserGroupList. Apart from feedTop, which takes a
 * TalkGroupReq, every request is an untyped Map, so only the caller decides the key names and
 * value types, such as the msgId, type and pageSize map built for getUserGroupList. Several calls
 * come in pairs, such as openConversation and leaveConversation or joinGroup and leaveGroup, but
 * the interface itself imposes no call order.
 */
package com.jalnelix.android.wdb.talk.thor

import com.jalnelix.android.lib.protocol.thor.ThorApi
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.wdb.talk.model.PanelConfigBean
import com.jalnelix.android.wdb.talk.thor.bean.BaseStatusRes
import com.jalnelix.android.wdb.talk.thor.bean.CreateGroupRes
import com.jalnelix.android.wdb.talk.thor.bean.GetUserInfoBean
import com.jalnelix.android.wdb.talk.thor.bean.GroupExtraInfoBean
import com.jalnelix.android.wdb.talk.thor.bean.MessageDetailBean
import com.jalnelix.android.wdb.talk.thor.bean.OpenConversation
import com.jalnelix.android.wdb.talk.thor.bean.RecallMessageRes
import com.jalnelix.android.wdb.talk.thor.bean.RelationInfoRes
import com.jalnelix.android.wdb.talk.thor.bean.SpaceGroupRes
import com.jalnelix.android.wdb.talk.thor.bean.SpaceSettingInfoBean
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupReq
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupRes
import com.jalnelix.android.wdb.talk.thor.bean.TalkMessageRes

/**
 * Most calls use scope space and version 1.0. The exceptions are joinGroup at version 2.0,
 * collectUser in scope ares, testSpaceMessage in scope vision and feedTop in scope feedserver, so
 * a new method must state its own exact name, version and scope rather than copy a neighbour's.
 * Result types range from beans to Boolean, String, Map and Any?. getUserGroupList and feedTop
 * both deliver a TalkGroupRes, so their results can be handled the same way.
 */
interface TalkService{
    /**
     * 直播拉群，或者关联老群
     */
    @ThorApi(name = "group.openConversation", version = "1.0", scope = "space")
    fun openConversation(request: Map<String, Any?>, callback: ThorCallback<OpenConversation>)

    /**
     * 后台设置群置顶
     */
    @ThorApi(name = "group.setGroupTop", version = "1.0", scope = "space")
    fun setGroupTop(request: Map<String, Any?>, callback: ThorCallback<String>)

    /**
     * 后台查看群主信息
     */
    @ThorApi(name = "group.getSpaceGroupSetting", version = "1.0", scope = "space")
    fun getSpaceGroupSetting(request: Map<String, Any?>, callback: ThorCallback<SpaceSettingInfoBean>)

    /**
     * 后台查看群列表
     */
    @ThorApi(name = "group.getSpaceGroupList", version = "1.0", scope = "space")
    fun getSpaceGroupList(request: Map<String, Any?>, callback: ThorCallback<SpaceGroupRes>)

    /**
     * 后台创建空间群
     */
    @ThorApi(name = "group.createGroup", version = "1.0", scope = "space")
    fun createGroup(request: Map<String, Any?>, callback: ThorCallback<CreateGroupRes>)

    /**
     *加入聊天群
     */
    @ThorApi(name = "group.joinGroup", version = "2.0", scope = "space")
    fun joinGroup(request: Map<String, Any?>, callback: ThorCallback<BaseStatusRes>)

    /**
     *查看空间用户信息
     */
    @ThorApi(name = "group.getUserInfo", version = "1.0", scope = "space")
    fun getUserInfo(request: Map<String, Any?>, callback: ThorCallback<GetUserInfoBean>)

    /**
     *离开空间群
     */
    @ThorApi(name = "group.leaveConversation", version = "1.0", scope = "space")
    fun leaveConversation(request: Map<String, Any?>, callback: ThorCallback<BaseStatusRes>)

    /**
     * 消息撤回接口
     */
    @ThorApi(name = "spacemessage.messageRecall", version = "1.0", scope = "space")
    fun messageRecall(request: Map<String, Any?>, callback: ThorCallback<RecallMessageRes>)

    /**
     * 获取定制消息详情
     */
    @ThorApi(name = "spacemessage.msgDetail", version = "1.0", scope = "space")
    fun msgDetail(request: Map<String, Any?>, callback: ThorCallback<MessageDetailBean>)

    /**
     * 同步会话
     */
    @ThorApi(name = "group.sessionSync", version = "1.0", scope = "space")
    fun sessionSync(request: Map<String, Any?>, callback: ThorCallback<Boolean>)

    /**
     * 关闭首次关联提示面板
     */
    @ThorApi(name = "relation.closeBindDialog", version = "1.0", scope = "space")
    fun closeBind(request: Map<String, Any?>, callback: ThorCallback<Boolean>)

    /**
     * 获取基础配置信息
     */
    @ThorApi(name = "group.config", version = "1.0", scope = "space")
    fun getConfig(request: Map<String, Any?>, callback: ThorCallback<PanelConfigBean>)

    /**
     * 离开群聊窗口
     */
    @ThorApi(name = "group.leaveGroup", version = "1.0", scope = "space")
    fun leaveGroup(request: Map<String, Any?>, callback: ThorCallback<BaseStatusRes>)

    /**
     * 提交真人认证
     */
    @ThorApi(name = "group.realSceneAuth", version = "1.0", scope = "space")
    fun checkRealCertify(request: Map<String, Any?>, callback: ThorCallback<String>)

    /**
     * 收藏用户
     */
    @ThorApi(name = "collect.collectUser", version = "1.0", scope = "ares")
    fun collectUser(request: Map<String, Any?>, callback: ThorCallback<Map<String,Any>>)

    /**
     * 拉取群聊列表
     */
    @ThorApi(name = "group.getUserGroupList", scope = "space", version = "1.0")
    fun getUserGroupList(request: Map<String, Any?>, callback: ThorCallback<TalkGroupRes>)

    /**
     * 清除未读数
     */
    @ThorApi(name = "message.cleanUnreadCnt", scope = "space", version = "1.0")
    fun clearUnread(request: Map<String, Any?>, callback: ThorCallback<Any?>)

    /**
     * 服务端测试面板开关
     */
    @ThorApi(name = "birthday.testSpaceMessage", scope = "vision", version = "1.0")
    fun testSpaceMessage(request: Map<String, Any?>, callback: ThorCallback<Map<String, Boolean?>>)

    /**
     * 置顶接口
     */
    @ThorApi(name = "feed.top", scope = "feedserver", version = "1.0")
    fun feedTop(talkGroupReq: TalkGroupReq, callback: ThorCallback<TalkGroupRes>)

    /**
     * 获取群扩展信息
     */
    @ThorApi(name = "group.extendInfo", scope = "space", version = "1.0")
    fun getGroupExtendInfo(request: Map<String, Any?>, callback: ThorCallback<GroupExtraInfoBean>)

    /**
     * 获取关联关系信息
     */
    @ThorApi(name = "info.getRelationInfo", scope = "space", version = "1.0")
    fun getRelationInfo(request: Map<String, Any?>, callback: ThorCallback<RelationInfoRes>)

    /**
     * 获取空间群聊天记录
     */
    @ThorApi(name = "spacemessage.historyMessage", scope = "space", version = "1.0")
    fun loadHistoryMessage(request: Map<String, Any?>, callback: ThorCallback<TalkMessageRes>)
}
