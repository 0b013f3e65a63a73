package com.jalnelix.android.wdb.im.ui.view;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.im.R;

public class GroupNoticeBanner {

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_SHOWN = 1;
    private static final int TITLE_VIEW_ID = R.id.wdb_im_title_view;
    String groupNotify;
    long participantId;

    private IMActivity activity;
    public String tipText = "[群公告] 点击查看群公告";
    public String tipTextAlt = "[群公告] 点击查看群公告";

    private TextView noticeTextView;
    private ViewGroup container;
    private int state = STATE_HIDDEN;
    private NoticeDialog noticeDialog;
    private boolean initialized = false;
    private boolean visible = false;


    public GroupNoticeBanner(IMActivity activity, ViewGroup rootView, ViewGroup windowView, Bundle bundle) {
        this.activity = activity;
        this.container = rootView;
        bindBundle(bundle);

    }

    /**
     * 初始化公告状态和dialog
     * */
    public void bindBundle(Bundle bundle) {
        groupNotify = bundle.getString("key_chatac_group_notify");
        participantId = bundle.getLong("key_participant_id");
        int notifyTop = bundle.getInt("key_chatac_group_notify_top");
        String groupExtension = bundle.getString("key_chatac_group_extension");
        int groupType = bundle.getInt("key_chatac_grouptype");
        IMChatGroupInfo groupInfo = (IMChatGroupInfo) IMContactManager.getContact(participantId, 1);
        // 退群就清除缓存的群公告文字
        if (groupInfo.isExitGroup()) {
            FileUtil.saveString(activity, participantId + "", "");
            return;
        }

        if (TextUtils.isEmpty(groupNotify)) {
            // 群公告为空
        } else {
            // 群类型为11时从扩展信息中读取公告链接
            if (11 == groupType) {
                if (TextUtils.isEmpty(groupExtension)) {
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(groupExtension);
                String ringId = jsonObject.getString("ringId");
                String groupAnncLink = jsonObject.getString("groupAnncLink");
                LogUtil.getLogger().d("KEY_CHATACT_EXTRA_GROUP_EXTENSION--GroupChatTopConfig-" + groupExtension);
                noticeDialog = new NoticeDialog(participantId, groupType, groupNotify, groupAnncLink);
            } else {
                noticeDialog = new NoticeDialog(participantId, groupType, groupNotify,"");
            }
            String notifyWord = tipText;
            if (notifyTop == 1) {
                //show notice txt dialog
                showDialog(false);
                SpannableString str = new SpannableString(notifyWord);
                str.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.wdb_im_standar_color)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                noticeTextView = new TextView(activity);
                noticeTextView.setId(TITLE_VIEW_ID);
                noticeTextView.setMaxLines(1);
                noticeTextView.setEllipsize(TextUtils.TruncateAt.END);
                noticeTextView.setText(str);
                noticeTextView.setTextColor(activity.getResources().getColor(R.color.im_chat_top_tip));
                noticeTextView.setTextSize(12);
                noticeTextView.setCompoundDrawablePadding(8);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                container.addView(noticeTextView, params);
                visible = true;
                state = STATE_SHOWN;
            } else {
                if (noticeDialog.getDialog() != null && noticeDialog.getDialog().isShowing()) {
                    noticeDialog.dismiss();
                }
                visible = false;
                state = STATE_HIDDEN;
            }
            initialized = true;
        }
    }

    /**
     * 根据新的配置更新群公告，关闭置顶时移除公告View
     */
    public void updateFromBundle(Bundle contentConfigBundle){
        groupNotify = contentConfigBundle.getString("key_chatac_group_notify");
        int notifyTop = contentConfigBundle.getInt("key_chatac_group_notify_top");
        String groupExtension = contentConfigBundle.getString("key_chatac_group_extension");
        int groupType = contentConfigBundle.getInt("key_chatac_grouptype");
        participantId = contentConfigBundle.getLong("key_participant_id");
        IMChatGroupInfo groupInfo = (IMChatGroupInfo) IMContactManager.getContact(participantId, 1);
        // 退群就清除缓存的群公告文字
        if (groupInfo.isExitGroup()) {
            FileUtil.saveString(activity, participantId + "", "");
            return;
        }
        if (TextUtils.isEmpty(groupNotify)) {
            //群公告为空
        } else {
            // 群类型为11时从扩展信息中读取公告链接
            String ringId = "";
            String groupAnncLink = "";
            if (11 == groupType) {
                if (TextUtils.isEmpty(groupExtension)) {
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(groupExtension);
                ringId = jsonObject.getString("ringId");
                groupAnncLink = jsonObject.getString("groupAnncLink");
                LogUtil.getLogger().d("KEY_CHATACT_EXTRA_GROUP_EXTENSION--GroupChatTopConfig-" + groupExtension);
            }
            String notifyWord = tipText;
            if (notifyTop == 1) {
                // show notice txt dialog
                if(null != noticeDialog && !noticeDialog.isShown()){
                    showDialog(false);
                }
                if (null != noticeDialog) {
                    noticeDialog.setContent(groupNotify, groupAnncLink);
                }
                SpannableString str = new SpannableString(notifyWord);
                str.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.wdb_im_standar_color)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (null == noticeTextView) {
                    noticeTextView = new TextView(activity);
                    noticeTextView.setId(TITLE_VIEW_ID);
                    noticeTextView.setMaxLines(1);
                    noticeTextView.setEllipsize(TextUtils.TruncateAt.END);
                    noticeTextView.setText(str);
                    noticeTextView.setTextColor(activity.getResources().getColor(R.color.im_chat_top_tip));
                    noticeTextView.setTextSize(12);
                    noticeTextView.setCompoundDrawablePadding(8);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    container.addView(noticeTextView, params);
                } else {
                    noticeTextView.setText(str);
                }
                state = GroupNoticeBanner.STATE_SHOWN;
                visible = true;
            } else {
                container.removeView(noticeTextView);
                noticeTextView = null;
                if (null != noticeDialog && noticeDialog.getDialog() != null && noticeDialog.getDialog().isShowing()) {
                    noticeDialog.dismiss();
                }
                state = GroupNoticeBanner.STATE_HIDDEN;
                visible = false;
            }
        }
    }

    /**
     * 隐藏群公告
     * */
    public void hide() {
        if (activity == null || activity.isFinishing() || !visible || !initialized) {
            return;
        }
        setTipText(tipTextAlt);
        setState(STATE_HIDDEN);
    }

    /**
     * 显示群公告
     * */
    public void show() {
        if (activity == null || activity.isFinishing() || !visible || !initialized) {
            return;
        }
        setTipText(tipText);
        setState(STATE_SHOWN);
    }

    /**
     * 显示群公告dialog
     * */
    private void showDialog(boolean isExtra) {
        if (!isExtra) {
            String loadString = FileUtil.loadString(activity, participantId + "");
            if(loadString.equals(groupNotify)){
                return;
            }
            FileUtil.saveString(activity, participantId + "", groupNotify);
        }
        noticeDialog.show(activity.getSupportFragmentManager(), "NoticeDialog");
    }

    public void detach() {
        this.activity = null;
    }

    private void setTipText(String text) {
        SpannableString str = new SpannableString(text);
        str.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.wdb_im_standar_color)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noticeTextView.setText(str);
    }

    private void setState(int state) {
        this.state = state;
        if (state == STATE_HIDDEN) {
            if (noticeDialog != null && noticeDialog.getDialog() != null && noticeDialog.getDialog().isShowing()) {
                noticeDialog.dismiss();
            }
        } else {
            if (!noticeDialog.isShown()) {
                showDialog(true);
            }
        }
    }
}
