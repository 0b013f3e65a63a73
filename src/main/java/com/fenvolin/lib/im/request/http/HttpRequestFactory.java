package com.fenvolin.lib.im.request.http;

import java.util.List;
import java.util.Map;

/**
 * 聊天模块的 thor 接口；scope 为 im，版本 1.0
 */
public class HttpRequestFactory {

    public static final String SCOPE = "im";
    public static final String VERSION = "1.0";

    private static HttpRequestProxy im(String name) {
        return HttpRequestProxy.thor(SCOPE, name, VERSION);
    }

    public static HttpRequestProxy createCommonThorRequest(String scope, String name, String version,
                                                           Map<String, Object> params) {
        return HttpRequestProxy.thor(scope, name, version).addParams(params);
    }

    /** 一个联系人的资料 */
    public static HttpRequestProxy createGetContactInfo(long uid) {
        return im("contact.info").addParam("uid", uid);
    }

    /** 多个联系人的资料 */
    public static HttpRequestProxy createGetContactInfos(List<Long> uids) {
        return im("contact.infos").addParam("uids", uids);
    }

    /** 拉黑 */
    public static HttpRequestProxy createAddBlock(long uid) {
        return im("block.add").addParam("uid", uid);
    }

    /** 取消拉黑 */
    public static HttpRequestProxy createDeleteBlock(long uid) {
        return im("block.delete").addParam("uid", uid);
    }

    /** 拉黑的人 */
    public static HttpRequestProxy createGetBlockList() {
        return im("block.list");
    }

    /** 置顶（1）或取消置顶（2） */
    public static HttpRequestProxy createSetTopContact(long uid, int operation) {
        return im("contact.top").addParam("uid", uid).addParam("operation", operation);
    }

    /** 把会话标为未读，到这条服务端消息为止 */
    public static HttpRequestProxy createSetTagUnread(long uid, long serverMsgId) {
        return im("contact.tagUnread").addParam("uid", uid).addParam("serverMsgId", serverMsgId);
    }

    /** 清掉一个会话在服务端的未读数 */
    public static HttpRequestProxy createClearUnread(long uid) {
        return im("contact.clearUnread").addParam("uid", uid);
    }

    /** 用店铺 id（userType 卖家）或用户 id 换聊天 uid */
    public static HttpRequestProxy createExchangeUid(String id, int userType) {
        return im("user.exchangeUid").addParam("id", id).addParam("userType", userType);
    }

    /** 客服在线（1）或离线（0） */
    public static HttpRequestProxy createSetCustomerServiceStatus(int status) {
        return im("customerService.status").addParam("status", status);
    }

    /** 邀请顾客评价客服 */
    public static HttpRequestProxy createSendEvaluateInvite(long targetUid, long subAccount) {
        return im("evaluate.invite").addParam("uid", targetUid).addParam("subAccount", subAccount);
    }

    /** 提交对客服的评价 */
    /** 群里可发的商品的一页：page 从 1 起 */
    public static HttpRequestProxy createGetGroupGoodsList(int page, int pageSize) {
        return im("group.goodsList").addParam("page", page).addParam("pageSize", pageSize);
    }

    /** 买家对会话的满意度：uid 评价人，contactUid 被评价的会话对方，level 1 至 3 */
    public static HttpRequestProxy createContactSatisfactionThor(String uid, String contactUid, int level) {
        return im("evaluate.satisfaction").addParam("uid", uid).addParam("contactUid", contactUid).addParam("level", level);
    }

    public static HttpRequestProxy createSubmitCustomerEvaluate(long chatId, long msgId, int level) {
        return im("evaluate.submit").addParam("chatId", chatId).addParam("msgId", msgId).addParam("level", level);
    }

    /** 把顾客转给另一位客服 */
    public static HttpRequestProxy createChangeCustomerService(long userId, long hostId) {
        return im("customerService.change").addParam("uid", userId).addParam("hostId", hostId);
    }

    /** 一个群的资料 */
    public static HttpRequestProxy createGetGroupInfo(long groupId) {
        return im("group.info").addParam("gid", groupId);
    }

    /** 特别联系人（如微信文件夹）免打扰：status "1" 免打扰，"0" 提醒 */
    public static HttpRequestProxy createSetSpecialContactDisturb(String userId, String status) {
        return im("contact.specialDisturb").addParam("userId", userId).addParam("status", status);
    }

    private static volatile String sHost;

    /**
     * 非 thor 接口的主机，第一次用时从 IMConstants.BusUrlConstants 读出并记下
     */
    private static String host() {
        String host = sHost;
        if (host == null) {
            host = com.fenvolin.lib.im.IMConstants.BusUrlConstants.getHost();
            sHost = host;
        }
        return host;
    }

    /** 当前连接环境：0 线上，1 沙箱，2 日常（IMHelper 切换时存入 connect_type） */
    public static int mConnectType;

    /** 切换线上、沙箱、日常环境后，下次请求重新取主机 */
    public static void resetConnectType() {
        sHost = null;
        mConnectType = com.fenvolin.lib.im.util.IMUtils.getPreferenceEntry().getInt("connect_type");
    }

    /** 错误码说明表（普通 HTTP） */
    public static HttpRequestProxy getErrorCodeRequest() {
        return new HttpRequestProxy(host() + "/im/errorCode");
    }

    /** 客户端配置 */
    public static HttpRequestProxy getClientConfRequest() {
        return im("client.config");
    }

    /** 聊天页“+”面板的各项（iconId 为项的编号，见 IMBulkItemHelper.filterBulkItemList） */
    public static HttpRequestProxy createGetChatExtendList() {
        return im("chat.extendList");
    }

    /** 用户的聊天设置 */
    public static HttpRequestProxy createGetUserConfig() {
        return im("user.config");
    }

    /** 最近联系人的一页：relation 关系类型，loadTime 之前的，version 接口版本，sourceType 咨询来源 */
    public static HttpRequestProxy createGetContactListByRelation(int relation, int pageSize, long loadTime, int version,
                                                                 int sourceType) {
        return im("contact.list").addParam("relation", relation).addParam("pageSize", pageSize)
                .addParam("loadTime", loadTime).addParam("version", version).addParam("sourceType", sourceType);
    }

    /** 一些会话在服务端的未读数 */
    public static HttpRequestProxy getContactUnreadCount(long targetUid) {
        return im("contact.unreadCount").addParam("uid", targetUid);
    }

    /** 当前账号的聊天设置 */
    public static HttpRequestProxy createGetUserSettingConfig() {
        return im("setting.user");
    }

    /** 客服分流设置 */
    public static HttpRequestProxy createGetDistributeConfig() {
        return im("setting.distribute");
    }

    /** 保存客服分流设置 */
    public static HttpRequestProxy createSetDistributeConfig(int distributeSwitch, int strategy, int maxConnectNum, int dropOutCount) {
        return im("setting.distribute.set").addParam("distributeSwitch", distributeSwitch).addParam("strategy", strategy)
                .addParam("maxConnectNum", maxConnectNum).addParam("dropOutCount", dropOutCount);
    }

    /** 系统消息开关 */
    public static HttpRequestProxy createGetSystemMsgSwitchConfig() {
        return im("setting.systemMsg");
    }

    /** 保存系统消息开关 */
    public static HttpRequestProxy createSetSystemMsgSwitchConfig(int openStatus, int silentMode, int sourceType) {
        return im("setting.systemMsg.set").addParam("openStatus", openStatus).addParam("silentMode", silentMode)
                .addParam("sourceType", sourceType);
    }

    /** 核对订单开关 */
    public static HttpRequestProxy createGetCheckOrderSwitchStatus() {
        return im("setting.checkOrder");
    }

    /** 保存核对订单的一个开关（key 为开关名） */
    public static HttpRequestProxy createSetCheckOrderSwitchStatus(String key, int switchValue) {
        return im("setting.checkOrder.set").addParam("key", key).addParam("switchValue", switchValue);
    }

    /** 订单能否改地址 */
    public static HttpRequestProxy createCheckCanChangeOrderAddress(String orderId) {
        return im("order.canChangeAddress").addParam("orderId", orderId);
    }

    /** 买家查订单状态 */
    public static HttpRequestProxy buyerCheckOrderStatus(int platform, long sellerId, String buyerId, long orderId,
                                                         String orderNo) {
        return im("order.buyerStatus").addParam("platform", platform).addParam("sellerId", sellerId)
                .addParam("buyerId", buyerId).addParam("orderId", orderId).addParam("orderNo", orderNo);
    }

    /** 按关键字搜聊天记录，按会话分组，一页一页取 */
    public static HttpRequestProxy searchMessage(int sourceType, int searchType, int page, String key) {
        return im("search.message").addParam("sourceType", sourceType).addParam("searchType", searchType)
                .addParam("page", page).addParam("key", key);
    }

    /** 一个会话里命中关键字的消息 */
    public static HttpRequestProxy searchMessageDetail(int sourceType, String key, int searchType, long searchId) {
        return im("search.messageDetail").addParam("sourceType", sourceType).addParam("key", key)
                .addParam("searchType", searchType).addParam("searchId", searchId);
    }

    /** 订单自动回复设置 */
    public static HttpRequestProxy getOrderAutoReply() {
        return im("autoReply.order");
    }

    /** 保存一类订单自动回复：tag 为开关（-1 不改），content 为 null 时不改内容 */
    public static HttpRequestProxy setOrderAutoReply(int confId, int confSwitch, String confInfo) {
        HttpRequestProxy proxy = im("autoReply.order.set").addParam("confId", confId);
        if (confSwitch != -1) {
            proxy.addParam("confSwitch", confSwitch);
        }
        return proxy.addParam("confInfo", confInfo);
    }

    /** 卖家核对订单：updateTimeStamp 为订单的更新时间，remark 为备注 */
    public static HttpRequestProxy sellerCheckOrderStatus(int platform, long sellerId, String buyerId, String orderId,
                                                          String orderNo, long updateTimeStamp, String remark) {
        return im("order.sellerCheck").addParam("platform", platform).addParam("sellerId", sellerId)
                .addParam("buyerId", buyerId).addParam("orderId", orderId).addParam("orderNo", orderNo)
                .addParam("updateTimeStamp", updateTimeStamp).addParam("remark", remark);
    }

    /** 商城版开通状态 */
    public static HttpRequestProxy createCheckShopStatus() {
        return im("shop.mallStatus");
    }

    /** 工作报表：客服考勤 */
    public static HttpRequestProxy createGetWorkTableWorkTimeList() {
        return im("workTable.workTime");
    }

    /** 工作报表：客服工作量 */
    public static HttpRequestProxy createGetWorkTableWorkloadList() {
        return im("workTable.workload");
    }

    /** 工作报表：客服销售业绩 */
    public static HttpRequestProxy createGetWorkTableWorkPerformanceList() {
        return im("workTable.workPerformance");
    }

    /** 客服积压消息提醒是否打开 */
    public static HttpRequestProxy createGetOverstockSwitch() {
        return im("setting.overstock.switch");
    }

    /** 关闭客服积压消息提醒 */
    public static HttpRequestProxy createCloseOverstock() {
        return im("setting.overstock.close");
    }

    /** 客服积压消息提醒设置 */
    public static HttpRequestProxy createGetOverstockConfig() {
        return im("setting.overstock");
    }

    /** 保存并打开客服积压消息提醒 */
    public static HttpRequestProxy createSetOverstockConfig(List<Integer> weeks, String beginTime, String endTime,
                                                            int cusCount, int msgCount, boolean notifyShop,
                                                            boolean notifyOthers, boolean notifySelf, List<Long> customerUids) {
        return im("setting.overstock.set").addParam("weeks", weeks).addParam("beginTime", beginTime)
                .addParam("endTime", endTime).addParam("cusCount", cusCount).addParam("msgCount", msgCount)
                .addParam("notifyShop", notifyShop).addParam("notifyOthers", notifyOthers)
                .addParam("notifySelf", notifySelf).addParam("customers", customerUids);
    }

    /** 可接收积压提醒的客服 */
    public static HttpRequestProxy createGetOverstockCustomerList() {
        return im("setting.overstock.customers");
    }

    /** 满意度评价开关 */
    public static HttpRequestProxy createGetSatisfactionSwitch() {
        return im("setting.satisfaction");
    }

    /** 保存满意度评价开关 */
    public static HttpRequestProxy createSetSatisfactionSwitch(String openStatus, String silentMode) {
        return im("setting.satisfaction.set").addParam("openStatus", openStatus).addParam("silentMode", silentMode);
    }

    /** 这些群的自动消息开关 */
    public static HttpRequestProxy createGetGroupAutoMsgSwitchConfig(List<String> groupIds) {
        return im("setting.groupAutoMsg").addParam("groupIds", groupIds);
    }

    /** 保存一个群的自动消息开关 */
    public static HttpRequestProxy createSetGroupAutoMsgSwitchConfig(String groupId, String status) {
        return im("setting.groupAutoMsg.set").addParam("groupId", groupId).addParam("status", status);
    }

    /** 这些客户群的开关 */
    public static HttpRequestProxy createGetCustomerGroupSwitchConfig(List<String> groupIds) {
        return im("setting.customerGroup").addParam("groupIds", groupIds);
    }

    /** 保存一个客户群的开关 */
    public static HttpRequestProxy createSetCustomerGroupSwitchConfig(String groupId, String status) {
        return im("setting.customerGroup.set").addParam("groupId", groupId).addParam("status", status);
    }

    /** 保存一项提醒的铃声与振动方式 */
    public static HttpRequestProxy createSetBellSwitchConfig(int id, int bellType, int shakeType) {
        return im("setting.bell.set").addParam("id", id).addParam("bellType", bellType).addParam("shakeType", shakeType);
    }

    /** 这个账号的机器人客服设置 */
    public static HttpRequestProxy createGetRobotConfig(String userId) {
        return im("setting.robot").addParam("userId", userId);
    }

    /** 收藏一个表情（上传后的地址，类型 2 为动图） */
    public static HttpRequestProxy createAddCustomFace(String url, int type) {
        return im("face.add").addParam("url", url).addParam("type", type);
    }

    /** 收藏一个已有的表情 */
    public static HttpRequestProxy createBindCustomFace(long faceId, int type) {
        return im("face.bind").addParam("faceId", faceId).addParam("type", type);
    }

    /** 删除收藏的表情 */
    public static HttpRequestProxy createDeleteCustomFace(List<Long> faceIds) {
        return im("face.delete").addParam("faceIds", faceIds);
    }

    /** 把这些表情移到最前，按给出的顺序 */
    public static HttpRequestProxy createMoveCustomFace(List<Long> faceIds) {
        return im("face.move").addParam("faceIds", faceIds);
    }

    /** 这个时间之后有变化的收藏表情 */
    public static HttpRequestProxy createGetCustomFaceList(long lastTime) {
        return im("face.list").addParam("lastTime", lastTime);
    }

    /** 连锁店开始刷新联系人 */
    public static HttpRequestProxy chainShopRefreshStart() {
        return im("chainShop.refresh.start");
    }

    /** 连锁店联系人刷新的进度 */
    public static HttpRequestProxy chainShopRefreshProgress() {
        return im("chainShop.refresh.progress");
    }

    /** 一个子账号最近接待的联系人，按页；relationType 1 只要有关系的 */
    public static HttpRequestProxy createCustomerRecentContact(String subUid, int page, int limit, int relationType) {
        return im("subAccount.contacts").addParam("subUid", subUid).addParam("page", page)
                .addParam("limit", limit).addParam("relationType", relationType);
    }

    /** 各子账号最近接待的联系人，这个时间以前的一页 */
    public static HttpRequestProxy getSubAccountRecentContact(long lastMessageTime) {
        return im("subAccount.recentContacts").addParam("lastMessageTime", lastMessageTime);
    }

    /** 连锁店的店铺列表 */
    public static HttpRequestProxy getChainShopList() {
        return im("chainShop.list");
    }

    /** 店铺的子账号列表 */
    public static HttpRequestProxy createGetSubAccountList() {
        return im("subAccount.list");
    }

    /**
     * 离线消息池的一页联系人：lastTime 以前的 limit 个；subUid 0、waitTime 0、shopUid 空、clientType 0 为不按它过滤
     */
    public static HttpRequestProxy createGetOfflineMsgContactList(long childServiceShopId, long lastTime, int limit,
                                                                  long subUid, long waitTime, String shopUid, int clientType) {
        return im("offlineMsg.contacts").addParam("childServiceShopId", childServiceShopId).addParam("lastTime", lastTime)
                .addParam("limit", limit).addParam("subUid", subUid).addParam("waitTime", waitTime)
                .addParam("shopUid", shopUid).addParam("clientType", clientType);
    }

    /** 接待离线消息池里的这些联系人 */
    public static HttpRequestProxy createReceptionCustomer(List<Long> uids) {
        return im("offlineMsg.reception").addParam("uids", uids);
    }

    /** 从离线消息池删除这些联系人 */
    public static HttpRequestProxy createDeleteOfflineContact(List<Long> uids) {
        return im("offlineMsg.delete").addParam("uids", uids);
    }

    /** 可转接的客服，按页；shopUid 空为不按店铺过滤 */
    public static HttpRequestProxy createGetSwitchCustomerList(int page, int limit, String shopUid) {
        return im("customerService.switchList").addParam("page", page).addParam("limit", limit)
                .addParam("shopUid", shopUid);
    }

    /** 当前账号的子账号权限 */
    public static HttpRequestProxy getSubAccountAuth() {
        return im("subAccount.auth");
    }

    /** 会话列表顶部的公告，按用户、公告类型和扩展参数（JSON，如 sourceType）取 */
    public static HttpRequestProxy createGetUserNoticeThor(long uid, int type, String extJson) {
        return im("user.notice").addParam("uid", uid).addParam("type", type).addParam("ext", extJson);
    }

    /** 删除会话 */
    public static HttpRequestProxy createDeleteContactRequestThor(long uid, long contactUid) {
        return im("contact.delete").addParam("uid", uid).addParam("contactUid", contactUid);
    }

    /** 删除新空间的群会话 */
    public static HttpRequestProxy deleteNewSpaceContact(String groupId) {
        return im("space.contact.delete").addParam("groupId", groupId);
    }

    /** 新空间消息的用户列表 */
    public static HttpRequestProxy spaceMessageUserImList(long phantomId, long uniqueId) {
        return im("space.userImList").addParam("phantomId", phantomId).addParam("uniqueId", uniqueId);
    }

    /** 撤回单聊消息 */
    public static HttpRequestProxy createChatRecallMsg(long toId, long serverMsgId) {
        return im("msg.recall").addParam("toUid", toId).addParam("serverMsgId", serverMsgId);
    }

    /** 撤回群消息 */
    public static HttpRequestProxy createGroupRecallMsg(long serverMsgId, long groupId) {
        return im("group.msg.recall").addParam("serverMsgId", serverMsgId).addParam("gid", groupId);
    }

    /** 管理员删除群消息 */
    public static HttpRequestProxy createGroupDeleteMsg(long groupId, long serverMsgId, String reason) {
        return im("group.msg.delete").addParam("gid", groupId).addParam("serverMsgId", serverMsgId).addParam("reason", reason);
    }

    /** 设（type 1）或取消（type 2）群精华消息 */
    public static HttpRequestProxy createGroupEssenceMsg(long groupId, long serverMsgId, int type) {
        return im("group.msg.essence").addParam("gid", groupId).addParam("serverMsgId", serverMsgId).addParam("type", type);
    }

    /** 我的群，第 page 页 */
    public static HttpRequestProxy getGroupList(long uid, int page, int pageSize, long syncTime) {
        return im("group.list").addParam("uid", uid).addParam("page", page).addParam("pageSize", pageSize)
                .addParam("syncTime", syncTime);
    }

    /** 我的群与新空间群混排，第 page 页 */
    public static HttpRequestProxy getMixedGroupList(long uid, int page, int pageSize, long syncTime, boolean isFirstTime,
                                                     long bubbleGroupCursor) {
        return getGroupList(uid, page, pageSize, syncTime).addParam("isFirstTime", isFirstTime)
                .addParam("bubbleGroupCursor", bubbleGroupCursor);
    }

    /** 群聊记录：msgId 之前（loadHistoryType 0）或之后的一页 */
    public static HttpRequestProxy createGetGroupHistoryMessage(long uid, long groupId, long msgId, int pageSize,
                                                                int loadHistoryType) {
        return im("group.msg.history").addParam("uid", uid).addParam("gid", groupId).addParam("msgId", msgId)
                .addParam("pageSize", pageSize).addParam("loadHistoryType", loadHistoryType);
    }

    /** 群聊记录按条件：从 targetGroupMsgId 起，isTeacherOnly 为 1 时只要老师的 */
    public static HttpRequestProxy createGetGroupHistoryMessageByCondition(long groupId, long targetGroupMsgId, int pageSize,
                                                                           int isTeacherOnly) {
        return im("group.msg.historyByCondition").addParam("gid", groupId).addParam("targetMsgId", targetGroupMsgId)
                .addParam("pageSize", pageSize).addParam("isTeacherOnly", isTeacherOnly);
    }

    /** 文件消息里文件的下载地址 */
    public static HttpRequestProxy createFilePublicUrlById(String fileId) {
        return im("file.publicUrl").addParam("fileId", fileId);
    }

    /** 视频消息的播放地址；bucket 为视频所在的存储桶 */
    public static HttpRequestProxy getVideoUrlByID(String videoId, String bucket) {
        return im("video.publicUrl").addParam("videoId", videoId).addParam("bucket", bucket);
    }

    /** 发出前查视频是否可发（审核结果） */
    public static HttpRequestProxy getCheckVideo(String videoId, String bucket) {
        return im("video.check").addParam("videoId", videoId).addParam("bucket", bucket);
    }

    /** 举报被拦下的消息；chatType 1 为单聊，2 为群聊 */
    public static HttpRequestProxy reportAntispamMessage(long fromUid, long toUid, long serverMsgId, int chatType) {
        return im("message.reportAntispam").addParam("fromUid", fromUid).addParam("toUid", toUid)
                .addParam("serverMsgId", serverMsgId).addParam("chatType", chatType);
    }

    /** 快捷回复的分组；groupType 0 为个人，1 为团队 */
    public static HttpRequestProxy createGetQuickReplyGroups(int groupType) {
        return im("quickReply.groupList").addParam("groupType", groupType);
    }

    /** 新增一条快捷回复，放进 groupType 的第 groupNum 组 */
    public static HttpRequestProxy createAddQuickReply(String msgData, int groupType, int groupNum) {
        return im("quickReply.add").addParam("msgData", msgData).addParam("groupType", groupType)
                .addParam("groupNum", groupNum);
    }

    /** 改一条快捷回复的文字和分组 */
    public static HttpRequestProxy createUpdateQuickReply(int id, String msgData, int groupType, int groupNum) {
        return im("quickReply.update").addParam("id", id).addParam("msgData", msgData)
                .addParam("groupType", groupType).addParam("groupNum", groupNum);
    }

    /** 群里这些成员的资料 */
    public static HttpRequestProxy createGetGroupMemberInfo(long groupId, List<Long> uids) {
        return im("group.memberInfo").addParam("groupId", groupId).addParam("uids", uids);
    }
}
