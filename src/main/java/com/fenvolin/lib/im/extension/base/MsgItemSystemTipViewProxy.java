/*
 * Renders system tip rows in the chat list and makes a trailing name in each tip clickable.
 * newView inflates the row and stores its two TextViews in a ViewHolder tag, which bindView casts
 * back, so a view must come from newView before it is bound. bindView reads the message's show
 * type and its "data" attribute map to pick the text and click payload, then shows or hides the
 * timestamp by comparing with the previous adapter item. handleString appends the name and
 * attaches a NoLineClickSpan, whose onClick switches on the same show type to send a coupon
 * action, broadcast a welcome or re-edit intent, confirm unblocking, send a prepared request, or
 * open a URL.
 */
package com.fenvolin.lib.im.extension.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvolin.lib.im.CustomActionManager;
import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.AbsMsgItemViewProxy;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.HttpRequestProxy;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.ui.costomview.CustomDialog;
import com.fenvolin.lib.im.util.ChatTimeFormatter;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.TimeUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgItemSystemTipViewProxy extends AbsMsgItemViewProxy {

    public MsgItemSystemTipViewProxy(MessageAdapter messageAdapter) {
        super(messageAdapter);
    }

    /**
     * Caches the row's TextViews so rebinding a recycled view skips findViewById.
     */
    private static class ViewHolder {
        public TextView groupTipTV;
        public TextView timestampTV;
    }

    @Override
    public View newView(Context context, IMMessage message,
                        ViewGroup parent, int position) {
        // Inflating with a null parent means the layout root's own layout params are not applied
        // against the list.
        View view = LayoutInflater.from(context).inflate(
                R.layout.lib_im_row_group_tip, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.groupTipTV = (TextView) view.findViewById(R.id.im_id_group_tip);
        viewHolder.timestampTV = (TextView) view.findViewById(R.id.im_id_timestamp);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(final Context context, final IMMessage message,
                         View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Assumes every message routed here carries a SystemTipMsgContent; any other content type
        // throws ClassCastException.
        SystemTipMsgContent msgContent = (SystemTipMsgContent) message
                .mMsgContent;
        // The map may be null, and every special-case branch below checks it first, so a missing
        // or unparsable "data" attribute falls through to plain text.
        Map attributeMap = IMUtils.parseAttributes(msgContent
                .getStrAttributeFromDetail("data"));
        String colorString = msgContent.getStrAttributeFromDetail("color");
        if (!TextUtils.isEmpty(colorString)) {
            // The color attribute is hex digits without the hash, so "FF0000" becomes "#FF0000";
            // the else branch restores the default so a recycled view does not keep a previous
            // tip's color.
            viewHolder.groupTipTV.setTextColor(Color.parseColor("#" + colorString));
        } else {
            viewHolder.groupTipTV.setTextColor(ContextCompat.getColor(context, R.color.im_system_tip_color));
        }
        int showType = msgContent.getShowType();
        //链接
        if (attributeMap != null && showType == 100) {
            String name = (String) attributeMap.get("name");
            String url = (String) attributeMap.get("url");
            SpannableString msg = handleString(context, msgContent.getNormalContent(), name, url, message);
            viewHolder.groupTipTV.setText(msg);
            // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
            viewHolder.groupTipTV.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (attributeMap != null && showType == 101) {
            //商家赠送优惠券
            String name = (String) attributeMap.get("name");
            // No URL is passed because the click for this type runs sendCouPon instead of opening
            // a link.
            SpannableString msg = handleString(context, msgContent.getNormalContent(), name, "", message);
            viewHolder.groupTipTV.setText(msg);
            viewHolder.groupTipTV.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (attributeMap != null && showType == 102) {
            //按当前应用取卖家端或买家端的店铺信息
            try {
                JSONObject jsonObject = null;
                // The attribute key depends on the host app's package name; any other package
                // leaves jsonObject null and only the plain content is shown, and a value that is
                // not a JSONObject is caught below as plain text.
                if ("com.fenvolin.weishop".equals(context.getPackageName())) {
                    jsonObject = (JSONObject) attributeMap.get("qualator_shop");
                } else if ("com.fenvolin.qualator.buyer".equals(context.getPackageName())) {
                    jsonObject = (JSONObject) attributeMap.get("qualator_buyer");
                }
                if (jsonObject != null) {
                    try {
                        String name = jsonObject.getString("name");
                        String url = "";
                        // The URL is optional and stays empty if missing, but a missing name
                        // throws into the outer JSONException handler and shows plain text; the
                        // click for this type goes to the default URL handler.
                        try {
                            url = jsonObject.getString("url");
                        } catch (JSONException e) {
                        }
                        SpannableString msg = handleString(context, msgContent.getNormalContent(), name, url, message);
                        viewHolder.groupTipTV.setText(msg);
                        viewHolder.groupTipTV.setMovementMethod(LinkMovementMethod.getInstance());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        viewHolder.groupTipTV.setText(msgContent.getNormalContent());
                    }
                } else {
                    viewHolder.groupTipTV.setText(msgContent.getNormalContent());
                }
            } catch (Exception e) {
                viewHolder.groupTipTV.setText(msgContent.getNormalContent());
            }
        } else if (attributeMap != null && (showType == 103 || showType == 104)) {
            //对方有撤回的消息
            String name = (String) attributeMap.get("name");
            if (TextUtils.isEmpty(name)) {
                viewHolder.groupTipTV.setText(msgContent.getNormalContent());
            } else {
                String content = "";
                try {
                    // The "content" attribute is itself a JSON string whose "msgData" becomes the
                    // re-edit text; if parsing fails the span still appears with empty content.
                    JSONObject contentJ = new JSONObject((String) attributeMap.get("content"));
                    content = contentJ.optString("msgData", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SpannableString msg = handleString(context, msgContent.getNormalContent(), name, content, message);
                viewHolder.groupTipTV.setText(msg);
                viewHolder.groupTipTV.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else if (attributeMap != null && showType == 108) {
            //欢迎新成员加入群聊
            String name = (String) attributeMap.get("name");
            if (TextUtils.isEmpty(name)) {
                viewHolder.groupTipTV.setText(msgContent.getNormalContent());
            } else {
                // String.valueOf accepts a numeric uid, and turns a missing key into the text
                // "null" rather than null.
                String welcomeUid = String.valueOf(attributeMap.get("welcomeUid"));
                SpannableString msg = handleString(context, msgContent.getNormalContent(), name, welcomeUid, message);
                viewHolder.groupTipTV.setText(msg);
                viewHolder.groupTipTV.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else if (attributeMap != null && showType == 109) {
            //通用的thor request调用
            String name = (String) attributeMap.get("name");
            String scope = (String) attributeMap.get("scope");
            String thorName = (String) attributeMap.get("thorName");
            String version = (String) attributeMap.get("version");
            String param = (String) attributeMap.get("param");
            // The request is built even when the name is empty; passing it as a non-String makes
            // the Object overload of handleString store it in the span's data field.
            HttpRequestProxy requestProxy = HttpRequestFactory.createCommonThorRequest(scope, thorName, version, IMUtils.parseAttributes(param));
            if (TextUtils.isEmpty(name)) {
                viewHolder.groupTipTV.setText(msgContent.getNormalContent());
            } else {
                SpannableString msg = handleString(context, msgContent.getNormalContent(), name, requestProxy, message);
                viewHolder.groupTipTV.setText(msg);
                viewHolder.groupTipTV.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else if (attributeMap != null && showType == 500) {
            //取消阻止
            String name = (String) attributeMap.get("name");
            // Empty content because the click for this type opens the unblock confirmation rather
            // than a link.
            SpannableString msg = handleString(context, msgContent.getNormalContent(), name, "", message);
            viewHolder.groupTipTV.setText(msg);
            viewHolder.groupTipTV.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            viewHolder.groupTipTV.setText(msgContent.getNormalContent());
        }

        // The first row always shows its time; later rows hide it when within three minutes of the
        // previous item, and show it when that previous index is not below getCount.
        if (position == 0) {
            viewHolder.timestampTV.setText(ChatTimeFormatter.formatChatTime(context, message.mMsgTime));
            viewHolder.timestampTV.setVisibility(View.VISIBLE);
        } else {
            int lastPosition = position - 1;
            if (lastPosition < mAdapter.getCount()) {
                IMMessage lastMessage = mAdapter.getItem(lastPosition);
                if (TimeUtils.isWithinThreeMinutes(message.mMsgTime,
                        lastMessage.mMsgTime)) {
                    viewHolder.timestampTV.setVisibility(View.GONE);
                } else {
                    viewHolder.timestampTV.setText(ChatTimeFormatter.formatChatTime(context, message.mMsgTime));
                    viewHolder.timestampTV.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.timestampTV.setText(ChatTimeFormatter.formatChatTime(context, message.mMsgTime));
                viewHolder.timestampTV.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The span covers the space and the name: with normalString "abc" and name "Tom" the text is
     * "abc Tom" of length 7 and the span runs from 3 to 7; a null name is appended as "null".
     */
    private SpannableString handleString(Context context, String normalString, String name, String url, IMMessage message) {
        SpannableString msg = new SpannableString(normalString + " " + name);
        msg.setSpan(new NoLineClickSpan(context, message, url), normalString.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msg;
    }

    /**
     * Chosen only when the argument's static type is not String, as for the request proxy; the
     * span then holds data and leaves jumpContent null.
     */
    private SpannableString handleString(Context context, String normalString, String name, Object data, IMMessage message) {
        SpannableString msg = new SpannableString(normalString + " " + name);
        msg.setSpan(new NoLineClickSpan(context, message, data), normalString.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msg;
    }

    /**
     * Holds either jumpContent or data depending on which constructor ran; onClick rereads the
     * show type from the message when tapped.
     */
    private class NoLineClickSpan extends ClickableSpan {
        private String jumpContent;
        private Context context;
        private IMMessage message;
        private Object data;

        public NoLineClickSpan(Context context, IMMessage message, String jumpContent) {
            super();
            this.context = context;
            this.message = message;
            this.jumpContent = jumpContent;
        }

        public NoLineClickSpan(Context context, IMMessage message, Object data) {
            super();
            this.context = context;
            this.message = message;
            this.data = data;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Fixed blue color and no underline replace ClickableSpan's default link styling.
            ds.setColor(Color.parseColor("#297CE6"));
            ds.setUnderlineText(false);

        }

        @Override
        public void onClick(View widget) {
            // Types 101, 103, 104, 108, 109 and 500 have their own handlers; 100, 102 and any
            // other type fall to the default and open jumpContent as a URL.
            int showType = ((SystemTipMsgContent) message.mMsgContent).getShowType();
            switch (showType) {
                case 101:
                    sendCouPon(message);
                    break;
                case 108:
                    welcomeJoinMember(context, jumpContent);
                    break;
                case 103:
                case 104:
                    Map<String, String> param = new HashMap<>();
                    param.put("type", IMReportManager.getInstance().getReportChatType(message.mChatType));
                    param.put("serverMsgId", String.valueOf(message.mServerMsgID));
                    // The click is reported with the chat type and server message id before the
                    // re-edit broadcast is sent.
                    IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(), "a68b3f.detail.messagerewrite.1", param);
                    attemptReedit(context, jumpContent);
                    break;
                case 109:
                    commonThorRequest(context, message, data);
                    break;
                case 500:
                    cancelBlock(context, message);
                    break;
                default:
                    IMUtils.processUrlInMsg(context, jumpContent);
                    break;
            }
        }
    }

    /**
     * Reports the click, then asks the COUPON custom action with the participant's uid and sid; it
     * returns without requesting when the contact has no sid.
     */
    private void sendCouPon(IMMessage message) {
        IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(), "au2a3g.d4jcml3g.phxpzyywuf.coupon2");
        Map<String, String> data = new HashMap<>();
        data.put("toContact", Long.toString((message.getParticipantUid())));
        IMChatContact v = (IMChatContact) IMContactManager
                .getContact(message.getParticipantUid(),
                        0);
        if (TextUtils.isEmpty(v.mSid)) {
            return;
        }
        data.put("toSid", v.mSid);
        CustomActionManager.getInstance().requestAction(
                IMHelper.CustomActions.COUPON, data, null);

    }

    private void attemptReedit(final Context context, final String content) {
        // The preference defaults to true, so the explanation dialog appears until the user
        // confirms it once; only the positive button clears the flag and continues to re-edit.
        if (IMUtils.getPreferenceEntry().getBoolean("key_first_reedit", true)) {
            CustomDialog customDialog = new CustomDialog(context);
            customDialog.setMessage("你可以在示例店任意平台重新编辑撤回的文字消息");
            customDialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IMUtils.getPreferenceEntry().putBoolean("key_first_reedit", false);
                    reeditRecallMsg(context, content);
                }
            });
            customDialog.setNegativeButton("", null);
            customDialog.show();
        } else {
            reeditRecallMsg(context, content);
        }
    }

    private void welcomeJoinMember(final Context context, String welcomeUid) {
        // The welcome action name comes from the context, and the uid travels as the "welcomeUid"
        // extra.
        Intent intent = new Intent(IMUtils.ActionUtil.getWelcomeJoinMemberAction(context));
        intent.putExtra("welcomeUid", welcomeUid);
        AppUtils2.sendBroadcastSafely(context, intent);
    }


    private void reeditRecallMsg(final Context context, String content) {
        // The recalled text travels as the "recall_content" extra for the broadcast receiver.
        Intent intent = new Intent(IMUtils.ActionUtil.getReeditRecallMsgAction(context));
        intent.putExtra("recall_content", content);
        AppUtils2.sendBroadcastSafely(context, intent);
    }

    /**
     * 取消阻止和对方的会话
     */
    private void cancelBlock(final Context context, IMMessage message) {
        // The unblock request is sent only after the positive button; it targets the recipient
        // contact's id, and both result callbacks post their toast to the UI thread.
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setMessage("确认取消屏蔽对方吗?");
        customDialog.setNegativeButton("取消", null);
        customDialog.setPositiveButton("确定", (dialogInterface, i) -> {
            IMChatManager.getInstance().deleteBlock(message.mToContact.mId, new NetworkCallbackFactory.AbsRespDefaultCallback() {
                @Override
                public void onSuccess(Object data) {
                    SystemUtils.runInUIThread(() -> {
                        ToastUtil2.showToast(context, "操作成功");
                    });
                }

                @Override
                public void onError(int errorCode, String errorInfo) {
                    SystemUtils.runInUIThread(() -> {
                        ToastUtil2.showToast(context, errorInfo);
                    });
                }
            });
        });
        customDialog.show();
    }

    /**
     * 通用的thor request调用
     */
    private void commonThorRequest(final Context context, IMMessage message, Object data) {
        // Only an HttpRequestProxy payload is sent, and with a null callback the response is not
        // handled here.
        if (data != null && data instanceof HttpRequestProxy) {
            HttpRequestProxy requestProxy = (HttpRequestProxy) data;
            RequestManager.sendThorRequest(requestProxy, null);
        }
    }

}
