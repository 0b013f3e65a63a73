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
}
