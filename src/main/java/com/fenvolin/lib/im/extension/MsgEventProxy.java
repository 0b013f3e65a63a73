/*
 * Drives the long-press menu of a chat message and the recall, group delete and essence actions
 * behind it. A long press stores the message, the WeChat flag and the context in fields, rebuilds
 * a reused float menu from the enableRecall and enableDelete checks, and routes the chosen item id
 * to recall, delete or the onItemClick hook. Recall and delete pass through confirmation dialogs,
 * then send a server request whose callback rewrites the stored message and notifies the chat UI.
 * Every enable and action method reads mMessage, so each works only after longClick has stored a
 * message.
 */
package com.fenvolin.lib.im.extension;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.fenvolin.lib.im.IMChatGroupManager;
import com.fenvolin.lib.im.IMClientConfManager;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.audio.AutoPlayManager;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.group.IMChatGroupMemberInfo;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.group.DeleteMsgBean;
import com.fenvolin.lib.im.request.http.bean.group.RecallMsgBean;
import com.fenvolin.lib.im.ui.costomview.CustomDeleteMsgDialog;
import com.fenvolin.lib.im.ui.costomview.CustomDialog;
import com.fenvolin.lib.im.ui.costomview.CustomFloatMenu;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.TimeoutWatcher;
import com.fenvolin.lib.im.util.others.SystemUtils;

import melrelor.message.MessageFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgEventProxy extends AbsMsgEvent implements IDelete, IEssence, IRecall {

    /**
     * Offset added to ids from addItem so they cannot collide with the built-in ids; addItem(3,
     * ...) puts id 13 in the menu, and a click on it calls onItemClick(3).
     */
    private static final int ID_TEST = 10;
    private static final int ID_RECALL = 1;
    private static final int ID_DELETE = 2;

    /**
     * Created on the first long press and reused afterwards; its items are cleared and rebuilt on
     * every long press.
     */
    private CustomFloatMenu mFloatMenu;
    /**
     * Set by longClick and read by the enable and action methods and by their request callbacks.
     */
    protected IMMessage mMessage;
    protected boolean isWeChat;
    protected Context mContext;

    @Override
    public final void onClick(Context context, Bundle param) {
        // Stored before dispatch because the dialogs and toasts created later use this context.
        mContext = context;
        click(context, param);
    }

    @Override
    public final boolean onLongClick(Context context, View v, Bundle param) {
        mContext = context;
        return longClick(context, v, param);
    }

    /**
     * Reads the message, the WeChat flag and the touch point from the bundle; the message is
     * stored before the menu is built because the enable checks read it.
     */
    public boolean longClick(Context context, View v, Bundle param) {
        mMessage = (IMMessage) param.getSerializable("key_message");
        isWeChat = param.getBoolean("key_is_wechat", false);
        int x = param.getInt("key_touch_x");
        int y = param.getInt("key_touch_y");

        // Only messages of type 1 get a menu; returning false leaves the long press unhandled.
        if (mMessage.mMsgType != 1) {
            return false;
        }

        if (mFloatMenu == null) {
            mFloatMenu = new CustomFloatMenu(context);
        }
        // Clearing first keeps items from an earlier long press from piling up in the reused menu.
        mFloatMenu.clearAllItem();

        setupLongItem();
        mFloatMenu.setOnFloatMenuItemClickListener(id -> {
            onDialogItemClick(id);
            mFloatMenu.dismiss();
        });
        mFloatMenu.showAtLocation(v, x, y);
        return true;
    }

    /**
     * Override point for the menu contents; the base version adds recall and delete items, each
     * only when its enable check passes.
     */
    public void setupLongItem() {
        addRecallItem();
        addDeleteItem();
    }

    protected void addRecallItem() {
        if (enableRecall()) {
            mFloatMenu.addItem(new CustomFloatMenu.ItemBean(ID_RECALL, "撤回"));
        }
    }

    protected void addDeleteItem() {
        if (enableDelete()) {
            mFloatMenu.addItem(new CustomFloatMenu.ItemBean(ID_DELETE, "撤回"));
        }
    }

    /**
     * Custom ids must be positive, so after the offset they start at 11 and stay clear of the
     * built-in ids; zero or negative throws. It uses mFloatMenu, so it belongs in an override of
     * setupLongItem.
     */
    public void addItem(int id, String text) throws Throwable {
        if (id <= 0) {
            throw new Throwable("菜单 Id 必须大于 0");
        }
        mFloatMenu.addItem(new CustomFloatMenu.ItemBean(id + ID_TEST, text));
    }

    private void onDialogItemClick(int id) {
        switch (id) {
            case ID_RECALL:
                recall();
                break;
            case ID_DELETE:
                delete();
                break;
            // Any id other than the built-ins is treated as a custom item, and the offset is
            // removed before the hook sees it.
            default:
                onItemClick(id - ID_TEST);
        }
    }

    @Override
    public boolean enableRecall() {
        // Starts from whether the direction is not 2 and then only narrows the result; each later
        // check runs only while recall is still allowed.
        boolean able = mMessage.mMsgDirect != 2;
        if (able && mMessage.mMsgStatus != 1) { // 不允许撤回自己的发送失败消息
            able = false;
        }
        // Recall is refused only when both the message time and the message id lie more than two
        // minutes from now, in either direction; either one within two minutes passes.
        if (able && (Math.abs(TimeoutWatcher.now() - mMessage.mMsgTime) > 2*60*1000 && Math.abs(TimeoutWatcher.now() - mMessage.mMsgID) > 2*60*1000)) { // 2 分钟内允许撤回消息
            able = false;
        }
        if (able) {
            try {
                // A missing withdrawFlag counts as 1 and blocks recall; malformed user data is
                // only logged and leaves the result unchanged.
                if (new JSONObject(mMessage.mUserData).optInt("withdrawFlag", 1) == 1) {
                    able = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (able) {
            // Unless isChildCustomService reports true, a message whose inner uid is positive and
            // differs from the sender's id cannot be recalled.
            if (!IMSessionManager.getInstance().isChildCustomService()) {
                if (mMessage.mInnerUid > 0 && mMessage.mFromContact.mId != mMessage.mInnerUid) {
                    able = false;
                }
            }
        }

        if (able) {
            able = !isWeChat;
        }
        return able;
    }

    @Override
    public void recall() {
        // The explanatory notice appears until its positive button is pressed once; the flag
        // defaults to true, so it shows when the key was never written.
        if (IMUtils.getPreferenceEntry().getBoolean("key_first_recall", true)) {
            CustomDialog dialog = new CustomDialog(mContext);
            dialog.setMessage("你可以撤回2分钟内发送的消息 (部分旧版本不支持这个功能)");
            dialog.setPositiveButton("我知道了", (v, which) -> {
                IMUtils.getPreferenceEntry().putBoolean("key_first_recall", false);
                recallMsgDialog();
            });
            dialog.setNegativeButton("", null);
            dialog.show();
        } else {
            recallMsgDialog();
        }
    }

    private void recallMsgDialog() {
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setMessage("是否撤回这条消息？");
        dialog.setPositiveButton("确定", (v, which) -> {
            IMReportManager.getInstance().simpleReportWithType(IMReportManager.getInstance().getClickEventID(), "a68b3f.detail.messagereturn.yes", mMessage.mChatType);
            // Time is checked again at confirmation because the dialog can stay open past the
            // two-minute limit; this check uses only the message time.
            if (TimeoutWatcher.now() - mMessage.mMsgTime > 2 * 60 * 1000) {
                Toast.makeText(mContext, "已经超过两分钟，无法撤回", Toast.LENGTH_LONG).show();
                return;
            }
            if (mMessage.getShowType() == 3) {
                AutoPlayManager autoPlayManager = AutoPlayManager.getForegroundInstance();
                if (autoPlayManager != null)
                    autoPlayManager.stop(mMessage, null);
            }
            // 撤回消息处理
            if (mMessage.mChatType == 0) {
                // Chat type 0 uses the one-to-one request with the recipient id; every other chat
                // type goes to the group request.
                requestChatRecallMsg();
            } else {
                requestGroupRecallMsg();
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    private void requestChatRecallMsg() {
        IMSessionManager.getInstance().getCurrentUid();
        long toId = mMessage.mToContact.mId;
        RequestManager.sendThorRequest(HttpRequestFactory.createChatRecallMsg(
                toId,
                mMessage.mServerMsgID),
                new IRespCallback<RecallMsgBean>() {

                    @Override
                    public void onSuccess(RecallMsgBean bean) {
                        // withdrawFlag 1 in the response means the server refused; any other value
                        // carries the replacement content.
                        if (bean.withdrawFlag == 1) {
                            toast("撤回失败，请稍后重试");
                        } else {
                            // The message becomes type 3 with content rebuilt from the server
                            // data, then it is saved to the database, and both the chat screen and
                            // the conversation list are refreshed.
                            mMessage.mMsgType = 3;
                            mMessage.mMsgContent = MessageFactory.createMessage(mMessage.mMsgType,
                                    IMUtils.convertInteger(1), bean.messageContent.msgData, IMUtils.parseAttributes(bean.messageContent.detail));
                            mMessage.mUserData = bean.messageContent.userData;
                            IMConversationManager.updateChatMessageInDB(mMessage);
                            IMConversationManager.notifyChatUIChange(mMessage.mToContact.mId);
                            IMConversationManager.notifyConversationChange();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        toast("撤回失败，请稍后重试");
                    }
                });
    }

    private void requestGroupRecallMsg() {
        long toId = mMessage.mToContact.mId;
        RequestManager.sendThorRequest(HttpRequestFactory.createGroupRecallMsg(
                mMessage.mServerMsgID,
                toId),
                new IRespCallback<RecallMsgBean>() {

                    @Override
                    public void onSuccess(RecallMsgBean bean) {
                        ImLog.debug("-lz- recall group msg success!");
                        if (bean.withdrawFlag == 1) {
                            toast("撤回失败，请稍后重试");
                        } else {
                            // Unlike the one-to-one path, the rewritten message is not saved to
                            // the database here, and only the chat screen is notified.
                            mMessage.mMsgType = 3;
                            mMessage.mMsgContent = MessageFactory.createMessage(mMessage.mMsgType, IMUtils.convertInteger(1),
                                    bean.messageContent.msgData, IMUtils.parseAttributes(bean.messageContent.detail));
                            mMessage.mUserData = bean.messageContent.userData;
                            IMConversationManager.notifyChatUIChange(mMessage.mToContact.mId);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ImLog.debug("-lz- recall group msg failed: "+errorCode+", desc: "+errorMsg);
                        toast("撤回失败，请稍后重试");
                    }
                });
    }

    @Override
    public boolean enableDelete() {
        // Deletion applies to group chats only and only when recall is not possible, so the menu
        // never offers both recall and delete for one message.
        boolean isGroup = mMessage.mChatType == 1;
        if (!isGroup) {
            return isGroup;
        }

        if (enableRecall()) {
            return false;
        }

        // Looks up the group by recipient id and reads the delete rules for its group type;
        // without a config for that type nothing can be deleted.
        IMChatGroupInfo groupInfo = (IMChatGroupInfo) IMContactManager.getContact(mMessage.mToContact.mId, 1);
        IMClientConfManager.GroupInfoConfig conf = IMClientConfManager.getConfigInfo().getGroupInfoConfig(groupInfo.groupType);
        if (conf == null) {
            return false;
        }

        boolean able = isGroup;
        if (able) {
            able = conf.delEnable == 1;
        }
        if (able && mMessage.mMsgStatus != 1) { // 不允许删除自己的发送失败消息
            able = false;
        }
        // When delOwnEnable is 0, messages with direction 1 cannot be deleted.
        if (able && conf.delOwnEnable == 0 && mMessage.mMsgDirect == 1) { // 不允许删除自己的消息
            able = false;
        }

        IMChatGroupMemberInfo tempGroupInfo = IMChatGroupManager.getInstance().getGroupMemberInfo(mMessage.mToContact.mId, IMSessionManager.getInstance().getCurrentUid());
        IMChatGroupMemberInfo tempUserInfo = IMChatGroupManager.getInstance().getGroupMemberInfo(mMessage.mToContact.mId, mMessage.mFromContact.mId);
        // The current user's group identity picks a power list (1 uses hostPower, 2 managerPower,
        // anything else memberPower), and delete is allowed when that list contains the sender's
        // identity; a user with identity 2 deleting a sender with identity 0 needs 0 in
        // managerPower.
        if (able) {
            if (tempGroupInfo.mIdentity == 1) {
                able = conf.hostPower.contains(tempUserInfo.mIdentity);
            } else if (tempGroupInfo.mIdentity == 2) {
                able = conf.managerPower.contains(tempUserInfo.mIdentity);
            } else {
                able = conf.memberPower.contains(tempUserInfo.mIdentity);
            }
        }
        return able;
    }

    @Override
    public void delete() {
        // Reads the same group config as enableDelete to fill the dialog title and reason list;
        // the chosen reason is sent with the request.
        IMChatGroupInfo groupInfo = (IMChatGroupInfo) IMContactManager.getContact(mMessage.mToContact.mId, 1);
        IMClientConfManager.GroupInfoConfig conf = IMClientConfManager.getConfigInfo().getGroupInfoConfig(groupInfo.groupType);
        CustomDeleteMsgDialog dialog = new CustomDeleteMsgDialog(mContext);
        dialog.setMessage(conf.delTitle);
        dialog.setDelReasonList(conf.delReasonList);
        dialog.setPositiveButton("确定", (v, which) -> {
            requestGroupDeleteMsg(dialog.getDelReason());
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    private void requestGroupDeleteMsg(String reason) {
        RequestManager.sendThorRequest(HttpRequestFactory.createGroupDeleteMsg(
                mMessage.mToContact.mId,
                mMessage.mServerMsgID,
                reason),
                new IRespCallback<DeleteMsgBean>() {

                    @Override
                    public void onSuccess(DeleteMsgBean bean) {
                        ImLog.debug("-lz- delete group msg success!");
                        // The flag works the other way from recall: deleteFlag 0 means failure,
                        // and any other value replaces the message with the server's content and
                        // refreshes the chat screen.
                        if (bean.deleteFlag == 0) {
                            toast("撤回消息失败，请稍后重试");
                        } else {
                            mMessage.mMsgType = 3;
                            mMessage.mMsgContent = MessageFactory.createMessage(mMessage.mMsgType, IMUtils.convertInteger(1),
                                    bean.groupMsgContent.msgData, IMUtils.parseAttributes(bean.groupMsgContent.detail));
                            IMConversationManager.notifyChatUIChange(mMessage.mToContact.mId);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ImLog.debug("-lz- delete group msg failed: " + errorMsg + ", code: "+errorCode);
                        toast("撤回消息失败：" + errorMsg + "，请稍后重试");
                    }
                });
    }

    @Override
    public int enableEssence() {
        // Returns 0 when essence is unavailable, 1 when the message can be marked and 2 when it is
        // already marked and can be unmarked; only group type 11 qualifies, and members with
        // identity 0 are refused.
        boolean isGroup = mMessage.mChatType == 1;
        if (!isGroup) {
            return 0;
        }

        IMChatGroupInfo groupInfo = (IMChatGroupInfo) IMContactManager.getContact(mMessage.mToContact.mId, 1);
        boolean able = isGroup;
        if (able) {
            able = groupInfo.groupType == 11;
        }
        if (able && mMessage.mMsgStatus != 1) { // 不允许设置自己发送失败消息为精华
            able = false;
        }

        IMChatGroupMemberInfo tempGroupInfo = IMChatGroupManager.getInstance().getGroupMemberInfo(mMessage.mToContact.mId, IMSessionManager.getInstance().getCurrentUid());
        if (able) {
            if (tempGroupInfo.mIdentity == 0) {
                able = false;
            }
        }
        if (able) {
            return mMessage.getUserDataIntExt("messageEssence") == 1 ? 2 : 1;
        } else {
            return 0;
        }
    }

    @Override
    public void essence() {
        // Toggles: an essence value of 1 sends type 2 to unmark, anything else sends type 1 to
        // mark, matching the 2 and 1 returned by enableEssence.
        if (mMessage.getUserDataIntExt("messageEssence") == 1) {
            essence(2);
        } else {
            essence(1);
        }
    }

    private void essence(final int type) {
        RequestManager.sendThorRequest(HttpRequestFactory.createGroupEssenceMsg(
                mMessage.mToContact.mId,
                mMessage.mServerMsgID,
                type),
                new IRespCallback<Object>() {

                    @Override
                    public void onSuccess(Object bean) {
                        ImLog.debug("-lz- essence group msg success!");
                        // The local user data becomes 1 for type 1 and 0 otherwise, so later
                        // enableEssence and essence calls see the new state.
                        if (type == 1) {
                            mMessage.putUserDataExt("messageEssence", 1);
                        } else {
                            mMessage.putUserDataExt("messageEssence", 0);
                        }
                        IMConversationManager.notifyChatUIChange(mMessage.mToContact.mId);
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ImLog.debug("-lz- essence group msg failed: " + errorMsg + ", code: "+errorCode);
                        // A server message is shown as is; without one, code 300 gets a permission
                        // notice and other codes a generic failure.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            toast(errorMsg);
                        } else {
                            if (errorCode == 300) {
                                toast("无操作权限");
                            } else {
                                toast("消息设置精华失败：" + errorMsg + "，请稍后重试");
                            }
                        }
                    }
                });
    }

    /**
     * Posts to the UI thread so request callbacks can call it from whatever thread they run on.
     */
    protected void toast(final String text) {
        SystemUtils.runInUIThread(
                () -> Toast.makeText(mContext, text, Toast.LENGTH_LONG).show()
        );
    }

    public void click(Context context, Bundle param) {
    }

    /**
     * Empty hook that receives a custom item id with the offset already removed.
     */
    public void onItemClick(int id) {
    }

}
