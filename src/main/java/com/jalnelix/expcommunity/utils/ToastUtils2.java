package com.jalnelix.expcommunity.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.expcommunity.model.ShareBean;
import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.CommentInfo;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.GroupMemberDetailInfo;
import com.jalnelix.expcommunity.vap.community.model.request.ApplyGroupRequest;
import com.jalnelix.login.WdLogin;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;
import com.qualator.share.callback.ShareCallback;
import com.qualator.share.view.ShareDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The community's shared helpers: toasts, screen sizes, text formats, the current circle, a cache
 * of group members, and the membership checks every group action passes first. Member status 0
 * is a member, 1 not a member yet (may apply), 2 an application waiting for the leader.
 */
public final class ToastUtils2 {

    /** The group the user last quit. */
    public static String lastGroupId;

    /** Set when a topic's audit state changed, so the list that shows it reloads. */
    public static boolean auditChanged;
    /** Set when a topic was removed, so the group page reloads. */
    public static boolean needRefresh;
    /** The members picked to be mentioned in the next comment, by member id. */
    public static final Map<String, CommentInfo> selectedUsers = new HashMap<>();

    public static final int MEMBER = 0;
    public static final int NOT_MEMBER = 1;
    public static final int APPLYING = 2;

    private static final String JOIN_TIP = "加入小组，解锁更多功能";
    private static final String APPLYING_TIP = "审核中，组长通过申请后，就能参与互动啦";

    private static final Map<String, List<GroupMemberDetailInfo>> GROUP_MEMBERS = new HashMap<>();
    private static int currentCircleId = -1;
    private static String currentCircleName;

    private ToastUtils2() {
    }

    public static Context getAppContext() {
        return AppUtil.getAppContext();
    }

    public static Context getContext() {
        return AppUtil.getAppContext();
    }

    public static void show(Context context, String text, int duration) {
        showToast(context, text, duration);
    }

    public static void show(Context context, int textRes, int duration) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(textRes), duration);
    }

    /**
     * Shows nothing for empty text. duration is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1).
     */
    public static void showToast(Context context, String text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, int textRes) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(textRes), Toast.LENGTH_SHORT);
    }

    public static LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(getAppContext());
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * The system status bar's height in pixels, 0 when the system names none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The analytics name of a topic type: 0 picture and text, 1 link, 2 video.
     */
    public static String getTopicType(int type) {
        switch (type) {
            case 0:
                return "图文";
            case 1:
                return "链接";
            case 2:
                return "视频";
            default:
                return String.valueOf(type);
        }
    }

    /**
     * Counts from ten thousand on are shown in 万 with one decimal, e.g. 12345 gives "1.2万".
     */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(Math.max(count, 0));
        }
        return String.format(Locale.CHINA, "%.1f万", count / 10000f);
    }

    /**
     * How long ago createDate (milliseconds as text) was: 刚刚, N分钟前, N小时前, then the date
     * (MM-dd this year, yyyy-MM-dd before). Text that is not a number is returned as it is.
     */
    public static String formatTime(long now, String createDate) {
        if (TextUtils.isEmpty(createDate)) {
            return "";
        }
        long time;
        try {
            time = Long.parseLong(createDate.trim());
        } catch (NumberFormatException e) {
            return createDate;
        }
        long diff = now - time;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);
        String pattern = then.get(Calendar.YEAR) == current.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(then.getTime());
    }

    /**
     * A scheme-less image address ("//host/path") gets https.
     */
    public static String formatImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.startsWith("//") ? "https:" + url : url;
    }

    /**
     * A banner's link as the router opens it: trimmed, scheme-less links get https.
     */
    public static String convertUrl(String url) {
        return url == null ? "" : formatImageUrl(url.trim());
    }

    /**
     * Colours the first topicCount "#topic#" marks of the view's text with colorRes, in bold when
     * bold is set.
     */
    public static void formatContentText(Context context, TextView textView, int colorRes, int topicCount, boolean bold) {
        CharSequence text = textView.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        int color = context.getResources().getColor(colorRes);
        int from = 0;
        for (int i = 0; i < topicCount; i++) {
            int start = text.toString().indexOf('#', from);
            int end = start < 0 ? -1 : text.toString().indexOf('#', start + 1);
            if (end < 0) {
                break;
            }
            spannable.setSpan(new ForegroundColorSpan(color), start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            from = end + 1;
        }
        textView.setText(spannable);
    }

    public static void setCurrentCircle(int circleId, String circleName) {
        currentCircleId = circleId;
        currentCircleName = circleName;
    }

    public static int getCurrentCircleId() {
        return currentCircleId;
    }

    /**
     * The current circle's name, which the analytics report as its type.
     */
    public static String getCurrentType() {
        return currentCircleName;
    }

    public static List<GroupMemberDetailInfo> getGroupMembers(String groupId) {
        return GROUP_MEMBERS.get(groupId);
    }

    public static void putGroupMembers(String groupId, List<GroupMemberDetailInfo> members) {
        GROUP_MEMBERS.put(groupId, members);
    }

    /**
     * Drops the cached members and the current circle, when the community is left.
     */
    public static void release() {
        GROUP_MEMBERS.clear();
        currentCircleId = -1;
        currentCircleName = null;
    }

    /** A comment's text is sent only when it holds more than blanks. */
    public static boolean isValidText(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static void hideKeyboard(Activity activity) {
        android.view.View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void toLogin(Context context) {
        WdLogin.getInstance().jumpToLoginPage(context);
    }

    /**
     * True when the user is logged in; otherwise opens the login page.
     */
    public static boolean checkLogin(Context context) {
        if (WdLogin.getInstance().isLogin()) {
            return true;
        }
        toLogin(context);
        return false;
    }

    public static boolean canView(Context context) {
        return checkLogin(context);
    }

    public static boolean checkPrivateGroupAccess(Context context) {
        return checkLogin(context);
    }

    /**
     * Passes a logged-in member. A user who is not a member is offered to join; one whose
     * application waits is told so. Both return false.
     */
    public static boolean checkMemberStatus(Context context, String groupId, int memberStatus, ApplyListener listener, String verifyQuestion, int verifyType) {
        if (!checkLogin(context)) {
            return false;
        }
        if (memberStatus == MEMBER) {
            return true;
        }
        showJoinTip(context, groupId, memberStatus, APPLYING_TIP, listener, verifyQuestion, verifyType);
        return false;
    }

    public static boolean checkMemberForShare(Context context, String groupId, int memberStatus, ApplyListener listener, String verifyQuestion, int verifyType) {
        return checkMemberStatus(context, groupId, memberStatus, listener, verifyQuestion, verifyType);
    }

    public static boolean checkMemberForPublish(Context context, String groupId, int memberStatus, ApplyListener listener, String verifyQuestion, int verifyType) {
        return checkMemberStatus(context, groupId, memberStatus, listener, verifyQuestion, verifyType);
    }

    public static boolean checkCanRelease(Context context, String groupId, int memberStatus, ApplyListener listener, String verifyQuestion, int verifyType) {
        return checkMemberStatus(context, groupId, memberStatus, listener, verifyQuestion, verifyType);
    }

    public static boolean checkJoinGroup(Context context, String groupId, int memberStatus, ApplyListener listener, String verifyQuestion, int verifyType) {
        return checkMemberStatus(context, groupId, memberStatus, listener, verifyQuestion, verifyType);
    }

    /**
     * The group head's check: role is the viewer's member status in the group.
     */
    public static boolean checkGroupPermission(Context context, String groupId, int role, ApplyListener listener, String groupUrl, int groupType) {
        return checkMemberStatus(context, groupId, role, listener, null, 0);
    }

    /**
     * A waiting application shows tip. A user who may apply is asked to join: with a group
     * question (verifyType not 0) the answer is asked for first.
     */
    public static void showJoinTip(final Context context, final String groupId, int memberStatus, final String tip, final ApplyListener listener, String verifyQuestion, int verifyType) {
        if (memberStatus == APPLYING) {
            showToast(context, APPLYING_TIP, Toast.LENGTH_SHORT);
            return;
        }
        if (memberStatus != NOT_MEMBER) {
            return;
        }
        if (verifyType == 0 || TextUtils.isEmpty(verifyQuestion) || !(context instanceof Activity)) {
            new AlertDialog.Builder(context)
                    .setMessage(JOIN_TIP)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("加入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applyJoinGroup(context, groupId, "", tip, listener);
                        }
                    }).show();
            return;
        }
        final EditText answer = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(verifyQuestion)
                .setView(answer)
                .setNegativeButton("取消", null)
                .setPositiveButton("申请", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = answer.getText().toString().trim();
                        if (TextUtils.isEmpty(text)) {
                            showToast(context, "请填写申请理由", Toast.LENGTH_SHORT);
                            return;
                        }
                        applyJoinGroup(context, groupId, text, tip, listener);
                    }
                }).show();
    }

    /**
     * Sends the join request. A joined group calls onApplySuccess with the group id; an
     * application that waits for the leader shows tip first.
     */
    public static void applyJoinGroup(final Context context, final String groupId, String applyDesc, final String tip, final ApplyListener listener) {
        ApplyGroupRequest request = new ApplyGroupRequest();
        request.setTargetId(groupId);
        request.setApplyDesc(applyDesc);
        VapClient.getInstance().getService(CommunityService.class).applyGroup(request, new VapCallback<Boolean>() {
            @Override
            public void onResponse(Boolean joined) {
                if (!Boolean.TRUE.equals(joined)) {
                    showToast(context, tip, Toast.LENGTH_SHORT);
                }
                if (listener != null) {
                    int id;
                    try {
                        id = Integer.parseInt(groupId);
                    } catch (NumberFormatException e) {
                        id = -1;
                    }
                    listener.onApplySuccess(id);
                }
            }

            @Override
            public void onError(Status status) {
                showToast(context, status == null ? "申请失败" : status.getDescription(), Toast.LENGTH_SHORT);
                if (listener != null) {
                    listener.onApplyFailed();
                }
            }
        });
    }

    /**
     * The share sheet of a group topic: the chat and weibo channels, plus copy-link, report,
     * save-picture and QR-code tiles when asked for. The chosen channel goes to the listener.
     */
    public static void showShareDialog(Context context, ShareDialog.ShareListener listener, boolean copyLink, boolean report, boolean saveImage, boolean qrCode) {
        List<ShareDialog.ShareItem> items = new ArrayList<>();
        int[] types = {ShareDialog.SHARE_TYPE_WEIXIN_FRIEND, ShareDialog.SHARE_TYPE_WEIXIN_FRIENDGROUP, ShareDialog.SHARE_TYPE_QQ,
                ShareDialog.SHARE_TYPE_QQ_ZONE, ShareDialog.SHARE_TYPE_SINA};
        for (int type : types) {
            items.add(ShareDialog.getShareItem(type));
        }
        if (copyLink) {
            items.add(ShareDialog.getShareItem(ShareDialog.SHARE_TYPE_COPYURL));
        }
        if (report) {
            items.add(ShareDialog.getShareItem(ShareDialog.SHARE_TYPE_REPORT));
        }
        if (saveImage) {
            items.add(ShareDialog.getShareItem(ShareDialog.SHARE_TYPE_ALBUMS));
        }
        if (qrCode) {
            items.add(ShareDialog.getShareItem(ShareDialog.SHARE_TYPE_QR_CODE));
        }
        new ShareDialog(context, items.toArray(new ShareDialog.ShareItem[0]), listener).show();
    }

    /**
     * Shares the bean's link to the channel type (1: WeChat friends); callback hears when the share screen is done.
     */
    public static void share(ShareBean bean, int type, ShareCallback callback) {
        ShareJump.setOnFinishShareCallbackListener(callback);
        ShareJump.share(getAppContext(), bean.title, bean.desc, bean.imageUrl, bean.jumpUrl, type, bean.reportType,
                bean.reportMore, bean.reportId);
    }
}
