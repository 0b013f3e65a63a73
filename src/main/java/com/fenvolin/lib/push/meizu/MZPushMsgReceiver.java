/*
 * Turns Meizu push callbacks into PushHelper calls tagged PushType.MZ and keeps the server-side
 * tags in line with MeizuPushConfig.tags. Pass-through messages arrive as push data with a false
 * notified flag. Notification arrival, click and deletion are reported by their custom content
 * string, and a click is also delivered as push data flagged true. A non-empty pushId from the
 * register status becomes the token. A successful tag status is diffed against the configured
 * tags: extra server tags are unsubscribed, and only when none are extra are missing ones
 * subscribed, through PushManager with the appId and appKey from MeizuPushConfig.
 */
package com.fenvolin.lib.push.meizu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushHelper;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 魅族推送消息广播接收器，继承MzPushMessageReceiver并重写其回调方法
 */

public class MZPushMsgReceiver extends MzPushMessageReceiver {
    private static final Logger logger = LoggerFactory.getLogger("mzpush");

    @Override
    @Deprecated
    public void onRegister(Context context, String pushId) {
        // 注册回调，不做处理
    }

    /**
     * 透传消息回调
     */
    @Override
    public void onMessage(Context context, String message) {
        // The notified flag is fixed to false here, while the click callback below passes true.
        PushHelper.onReceivePushData(context,PushConstants.PushType.MZ, message, false);
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        // Only delegates to the superclass; nothing reaches PushHelper from this overload.
        super.onMessage(context, intent);
    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean success) {
        // 反注册回调，不做处理
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // 通知栏样式，不做修改
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        //检查通知栏和透传消息开关状态回调
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // 注册状态回调，获取到pushId后作为token上报
        String token = registerStatus.getPushId();
        // An empty or null pushId is dropped, so no token is reported for it.
        if (!TextUtils.isEmpty(token)){
            PushHelper.onReceivePushToken(context,PushConstants.PushType.MZ,token);
        }
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        //反注册状态回调
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        // 标签订阅回调：code为200时，将服务器端标签与本地配置的标签同步
        List<String> tagNames = getTagNames(subTagsStatus);
        // getTagNames returns an empty list rather than null when the status has no tags, so the
        // log and the diffs below always get a list.
        logger.d("[MZ]onSubTagsStatus-"+ subTagsStatus.getMessage() + "-" + tagNames.toString());
        String code = subTagsStatus.getCode();
        // Only the string code "200" is treated as success. Any other code, including null, is
        // logged as a failure and no diff is made.
        if (!TextUtils.isEmpty(code) && "200".equals(code)){
            // Example: server [a, b, c] and config [b, d] give removed [a, c], so only a and c are
            // unsubscribed in this call; d is subscribed only when a status arrives with nothing
            // to remove. If MeizuPushConfig.tags is null, this returns null, the else branch runs,
            // getNewTags also returns null, and subscribeTags returns at once.
            List<String> removedTags = getRemovedTags(tagNames,MeizuPushConfig.tags);
            if (null != removedTags && removedTags.size() > 0){
                //将多余的标签删除
                unsubscribeTags(context, removedTags);
            }else{
                //设置新的标签
                List<String> newTags = getNewTags(tagNames, MeizuPushConfig.tags);
                subscribeTags(context, newTags);
            }
        }else{
            logger.e("Tag registration failed-" + subTagsStatus.getMessage());
        }
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        //设置别名回调
    }

    @Override
    public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {
        //通知栏消息到达回调
        logger.d("[MZ]receive push message, title:" + title + ",content:" + content);
        // Only the custom content string is passed on; title and content are used for logging
        // only.
        PushHelper.onPushMessageShown(context, PushConstants.PushType.MZ, selfDefineContentString);
    }

    @Override
    public void onNotificationClicked(Context context, String title, String content, String selfDefineContentString) {
        //通知栏消息点击回调
        logger.d("[MZ]click push message, title:" + title + ",content:" + content);
        PushHelper.onPushMessageClicked(context, PushConstants.PushType.MZ, selfDefineContentString);
        // Reports the click first, then delivers the same custom content as push data with
        // notified set to true.
        PushHelper.onReceivePushData(context,PushConstants.PushType.MZ, selfDefineContentString, true);
    }

    @Override
    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString) {
        //通知栏消息删除回调
        logger.d("[MZ]delete push message, title:" + title + ",content:" + content);
        // Deletion is reported by its custom content alone and is not delivered as push data.
        PushHelper.onPushMessageDeleted(context, PushConstants.PushType.MZ, selfDefineContentString);
    }

    /**
     * 订阅标签
     */
    private void subscribeTags(Context context, List<String> tags){
        // Nothing is sent for a null or empty list.
        if (null == tags || tags.size() == 0)return;

        StringBuffer tagsBuffer = new StringBuffer();
        for (int i = 0; i < tags.size(); i++) {
            String tag = tags.get(i);
            // Empty tags are skipped and the others are joined with commas, so [news, sports]
            // becomes "news,sports".
            if (!TextUtils.isEmpty(tag)){
                tagsBuffer.append(tag);
                if (i < tags.size() - 1){
                    tagsBuffer.append(",");
                }
            }
        }
        String registerTag = tagsBuffer.toString();
        // Example: [news, sports, finance, weather] joins to a 27-character string. The loop keeps
        // overwriting registerTag and ends on the last tag shorter than 20, "weather", so only
        // that tag is subscribed.
        if (registerTag.length() >= 20){
            //拼接后超过20个字符时，只注册最后一个不足20个字符的标签
            for (String tag : tags) {
                if (!TextUtils.isEmpty(tag) && tag.length() < 20){
                    registerTag = tag;
                }
            }
        }
        logger.d("register tag[" + registerTag + "]");
        // If every tag is 20 characters or longer, registerTag keeps the long joined string and
        // this check skips the call, so nothing is subscribed.
        if (registerTag.length() < 20){
            //标签内容长度需小于20
            PushManager.subScribeTags(context, MeizuPushConfig.appId, MeizuPushConfig.appKey, PushManager.getPushId(context), registerTag);
        }
    }

    /**
     * 删除标签
     */
    private void unsubscribeTags(Context context, List<String> tags) {
        // Unlike subscribeTags, the joined string is sent here with no length limit.
        if (null == tags || tags.size() == 0)return;

        StringBuffer tagsBuffer = new StringBuffer();
        for (int i = 0; i < tags.size(); i++) {
            String tag = tags.get(i);
            if (!TextUtils.isEmpty(tag)){
                tagsBuffer.append(tag);
                if (i < tags.size() - 1){
                    tagsBuffer.append(",");
                }
            }
        }
        // The pushId is read from PushManager at call time, not taken from the register status.
        PushManager.unSubScribeTags(context, MeizuPushConfig.appId, MeizuPushConfig.appKey, PushManager.getPushId(context), tagsBuffer.toString());
    }

    /**
     * 获取服务器端比客户端多余的标签
     */
    private List<String> getRemovedTags(List<String> serverTags, List<String> newTags){
        if (null == serverTags || null == newTags)return null;

        // Both lists are copied so removeAll leaves the caller's lists unchanged. removeAll drops
        // every matching occurrence, duplicates included.
        List<String> removedTags = new ArrayList<>(serverTags);
        List<String> oldTags = new ArrayList<>(newTags);
        removedTags.removeAll(oldTags);
        return removedTags;
    }

    /**
     * 获取客户端有而服务器端没有的标签
     */
    private List<String> getNewTags(List<String> serverTags, List<String> newTags){
        // Same copy-and-removeAll as getRemovedTags with the roles swapped: configured tags minus
        // server tags.
        if (null == serverTags || null == newTags)return null;

        List<String> savedTags = new ArrayList<>(serverTags);
        List<String> newAddTags = new ArrayList<>(newTags);
        newAddTags.removeAll(savedTags);
        return newAddTags;
    }

    /**
     * Collects tag names in the order the status lists them. A null or empty tag list yields an
     * empty list, never null.
     */
    private List<String> getTagNames(SubTagsStatus subTagsStatus){
        List<String> tagNames = new ArrayList<>();
        List<SubTagsStatus.Tag> tagList = subTagsStatus.getTagList();
        if (tagList != null && tagList.size() > 0){
            for (SubTagsStatus.Tag tag : tagList) {
                tagNames.add(tag.getTagName());
            }
        }
        return tagNames;
    }
}
