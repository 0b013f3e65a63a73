/*
 * Turns share requests from many overloads into Intent extras for a share screen. Every share
 * overload ends in the sixteen-argument shareCall. That method maps the share type to a scene
 * string and a tracking tag, and decorates the jump URL through addLinkParam with optional
 * nickname and avatar parameters and then a share_relation token. It then either starts
 * ShareActivity directly or first lets a registered link callback rewrite the URL. State lives in
 * static fields here and in ShareUtil2, such as the listeners, a one-shot flag, the invoke type
 * and the last bitmap, so earlier setter calls shape later shares.
 */
package com.jalnelix.android.wdb.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.share.activity.ShareActivity;
import com.qualator.share.activity.SinaEntryActivity;
import com.jalnelix.android.wdb.share.interfaces.OnFinishShareCallbackListener;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;
import com.jalnelix.android.wdb.share.util.ShareLogger;
import com.jalnelix.android.wdb.share.util.ShareUtil2;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no instance state: the fluent setters return a fresh ShareJump only so calls can be
 * chained, while the values they set live in static fields.
 */
public class ShareJump {
    /**
     * Map keys read by share(Context, Map); the caller must store values of the types that method
     * casts to.
     */
    public static final String SHARE_DES = "description";
    public static final String SHARE_JUMPURL = "jumpUrl";
    public static final String SHARE_IMAGEURL = "imageUrl";
    public static final String SHARE_IMAGE_PATH = "imagePath";
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_SHARE_TYPE = "shareType";
    public static final String SHARE_PANEL_TYPE = "sharePanelType";
    public static final String SHARE_MINI_PROGRAM_PATH = "miniProgramPath";
    public static final String SHARE_MINI_PROGRAM_ID = "miniProgramId";
    public static final String SHARE_MINI_PROGRAM_TICKET = "withShareTicket";
    public static final String SHARE_BITMAP = "bitmap";
    public static final String SHARE_UT_TYPE = "reportType";
    public static final String SHARE_UT_ID = "utId";

    /**
     * Kept statically across shares and copied into ShareUtil2 only when non-null at launch time,
     * so setting null here does not clear a listener already copied there.
     */
    private static OnShareCallbackListener onShareCallbackListener;//分享回调
    private static OnFinishShareCallbackListener onFinishShareCallbackListener;//分享结束回调

    /**
     * Each setter writes a static field and returns a new, empty ShareJump, so the value applies
     * to every later share until it is set again, not just to the returned object.
     */
    public static ShareJump setVideo(boolean flag) {
        ShareUtil2.shareFlag = flag;
        return new ShareJump();
    }

    /**
     * Setting false makes the next shareCall or deprecated Weibo share normalize the jump URL
     * without a tracking tag; that call flips the flag back to true, so the effect lasts for one
     * share only.
     */
    public static ShareJump setWFR(boolean flag) {
        ShareUtil2.defaultFlag = flag;
        return new ShareJump();
    }

    /**
     * Sent to ShareActivity as the invoke_type extra on every later shareCall.
     */
    public static ShareJump setInvokeType(String type) {
        ShareUtil2.zeroString = type;
        return new ShareJump();
    }

    public static ShareJump setMiniProgramType(int type) {
        ShareUtil2.counter = type;
        return new ShareJump();
    }

    public static ShareJump setOnShareCallbackListener(OnShareCallbackListener listener) {
        onShareCallbackListener = listener;
        return new ShareJump();
    }

    public static ShareJump setOnFinishShareCallbackListener(OnFinishShareCallbackListener listener) {
        onFinishShareCallbackListener = listener;
        return new ShareJump();
    }

    /**
     * Persists the boolean through FileUtil under the given key.
     */
    public static void setJumpParamType(Context context, String ks, boolean value) {
        FileUtil.saveBoolean(context, ks, value);
    }

    /**
     * Passes flag to FileUtil.loadBoolean as its fallback; this is separate from isJumpParamType,
     * which reads ConfigUtil instead.
     */
    public static boolean getJumpParamType(Context context, String kg, boolean flag) {
        return FileUtil.loadBoolean(context, kg, flag);
    }

    /**
     * Link share with empty report fields and no bitmap, image path or mini-program data.
     */
    public static void share(Context context, String title, String description, String imageUrl, String jumpUrl, int shareType) {
        shareCall(context, title, description, imageUrl, jumpUrl, shareType, "", "", "");
    }

    /**
     * Image-file share: the path fills shareCall's imagePath slot while the image URL, jump URL
     * and report fields stay empty.
     */
    public static void share(Context context, String title, String description, String imagePath, int shareType) {
        shareCall(context, title, description, "", "", shareType, "", "", "", null, imagePath, "", "", false, 0, null);
    }

    public static void share(Context context, String title, String description, String imageUrl, String jumpUrl, int shareType, String reportType, String reportMore, String requestID) {
        shareCall(context, title, description, imageUrl, jumpUrl, shareType, reportType, reportMore, requestID);
    }

    @Deprecated
    public static void shareQQImage(Context context, String imageUrl, int shareType) {
        // Sends null report fields and only an image URL; title, content and jump URL are empty
        // strings.
        shareQQImage(context, imageUrl, shareType, null, null, null);
    }

    @Deprecated
    public static void shareQQImage(Context context, String imageUrl, int shareType, String reportType, String reportMore, String requestID) {
        shareCall(context, "", "", imageUrl, "", shareType, reportType, reportMore, requestID);
    }

    /**
     * Registers the result listener on the WDBShareManager singleton, then shares exactly like the
     * overload without it.
     */
    public static void share(Context context, Bitmap bitmap, int shareType, String reportType, String reportMore, String requestID, WDBShareManager.ShareResultListener resultListener) {
        WDBShareManager.getInstance().setShareResultListener(resultListener);
        share(context, bitmap, shareType, reportType, reportMore, requestID);
    }

    public static void share(Context context, Bitmap bitmap, int shareType, String reportType, String reportMore, String requestID) {
        share(context, bitmap, shareType, reportType, reportMore, requestID, 0, null);
    }

    /**
     * The bitmap reaches only ShareUtil2.defaultLogo; no Intent extra carries it.
     */
    public static void share(Context context, Bitmap bitmap, int shareType, String reportType, String reportMore, String requestID, int nPanelType, HashMap<String, Object> hashMap) {
        shareCall(context, "", "", "", "", shareType, reportType, reportMore, requestID, bitmap, "", "", "", false, nPanelType, hashMap);
    }

    public static void share(Context context, String imageUrl, int shareType, String reportType, String reportMore, String requestID, int nPanelType, HashMap<String, Object> hashMap) {
        shareCall(context, "", "", imageUrl, "", shareType, reportType, reportMore, requestID, null, "", "", "", false, nPanelType, hashMap);
    }

    public static void share(Context context, String title, String description, String imageUrl, String jumpUrl, int shareType, String reportType, String reportMore, String requestID, Bitmap bitmap, String itemId, String path, String miniProgramId, boolean flag) {
        shareCall(context, title, description, imageUrl, jumpUrl, shareType, reportType, reportMore, requestID, bitmap, itemId, path, miniProgramId, flag, 0, null);
    }

    public static void share(Context context, String title, String description, String imageUrl, String jumpUrl, int shareType, String reportType, String reportMore, String requestID, Bitmap bitmap, String itemId, String path, String miniProgramId, boolean flag, int panelType) {
        share(context, title, description, imageUrl, jumpUrl, shareType, reportType, reportMore, requestID, bitmap, itemId, path, miniProgramId, flag, panelType, null);
    }

    public static void share(Context context, String title, String description, String imageUrl, String jumpUrl, int shareType, String reportType, String reportMore, String requestID, Bitmap bitmap, String itemId, String path, String miniProgramId, boolean flag, int panelType,
                             HashMap<String, Object> hashMap) {
        shareCall(context, title, description, imageUrl, jumpUrl, shareType, reportType, reportMore, requestID, bitmap, itemId, path, miniProgramId, flag, panelType, hashMap);
    }

    /**
     * The title is sent as both title and content, with an empty reportMore and no URL or image.
     */
    public static void share(Context context, String title, int shareType, String reportType, String requestID, int panelType, HashMap<String, Object> hashMap) {
        shareCall(context, title, title, "", "", shareType, reportType, "", requestID, null, "", "", "", false, panelType, hashMap);
    }

    /**
     * shareType, withShareTicket and sharePanelType are unboxed, so these keys must be present
     * with Integer or Boolean values or a NullPointerException is thrown; other missing keys just
     * become null. reportMore and the extension map are always null on this path.
     */
    public static void share(Context context, Map<String, Object> map) {
        String title = (String) map.get(SHARE_TITLE);
        String description = (String) map.get(SHARE_DES);
        String imageUrl = (String) map.get(SHARE_IMAGEURL);
        String jumpUrl = (String) map.get(SHARE_JUMPURL);
        int shareType = (int) map.get(SHARE_SHARE_TYPE);
        String reportType = (String) map.get(SHARE_UT_TYPE);
        String itemId = (String) map.get(SHARE_UT_ID);
        Bitmap bitmap = (Bitmap) map.get(SHARE_BITMAP);
        String imagePath = (String) map.get(SHARE_IMAGE_PATH);
        String miniProgramPath = (String) map.get(SHARE_MINI_PROGRAM_PATH);
        String miniProgramId = (String) map.get(SHARE_MINI_PROGRAM_ID);
        boolean miniProgramTicket = (boolean) map.get(SHARE_MINI_PROGRAM_TICKET);
        int sharePanelType = (int) map.get(SHARE_PANEL_TYPE);
        shareCall(context, title, description, imageUrl, jumpUrl, shareType, reportType, null, itemId, bitmap, imagePath, miniProgramPath, miniProgramId, miniProgramTicket, sharePanelType, null);
    }


    /**
     * Bypasses shareCall and ShareActivity. The URL still goes through addLinkParam and the same
     * one-shot defaultFlag check, but the tag is always weiboBuyerShare whatever the app key, and
     * only the share listener, not the finish listener, is handed to ShareUtil2.
     */
    @Deprecated
    public static void shareCallWeibo(Context context, String title, String description, String imageUrl, String jumpUrl, int shareType, String reportType, String reportMore, String requestID) {

        if (null != onShareCallbackListener) {
            ShareUtil2.shareCallbackListener = onShareCallbackListener;
        }

        //跳转微博分享
        Intent intent = new Intent(context, SinaEntryActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", description);
        intent.putExtra("image_url", imageUrl);
        // Decoration happens before the flag check, so the nickname and share_relation parameters
        // are present on both branches.
        String shareUrl = addLinkParam(context, jumpUrl, shareType);
        if (!ShareUtil2.defaultFlag) {
            ShareUtil2.defaultFlag = true;
            intent.putExtra("jump_url", ShareUtil2.normalizeQueryUrl(shareUrl));
        } else {
            intent.putExtra("jump_url", ShareUtil2.addWfrParam(shareUrl, "weiboBuyerShare"));
        }
        intent.putExtra("reportType", reportType);
        intent.putExtra("reportMore", reportMore);
        intent.putExtra("requestID", requestID);
        // NEW_TASK is added unconditionally here, unlike jumpToShareActivity, which adds it only
        // for non-Activity contexts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Panel-only Weibo share: the title doubles as content, and no image, URL or report extras are
     * sent.
     */
    public static void shareCallWeibo(Context context, String title, int nPanelType) {

        if (null != onShareCallbackListener) {
            ShareUtil2.shareCallbackListener = onShareCallbackListener;
        }
        Intent intent = new Intent(context, SinaEntryActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", title);
        intent.putExtra("panel_type", nPanelType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * These two private overloads fill the missing arguments with empty strings, false, 0 and null
     * before reaching the full shareCall.
     */
    private static void shareCall(Context context, String title, String description, String imageUrl, String jumpUrl, int shareType, String reportType, String reportMore, String requestID) {
        shareCall(context, title, description, imageUrl, jumpUrl, shareType, reportType, reportMore, requestID, (Bitmap) null);
    }

    private static void shareCall(Context context, String title, String description, String imageUrl, String jumpUrl, int shareType, String reportType, String reportMore, String requestID, Bitmap bitmap) {
        shareCall(context, title, description, imageUrl, jumpUrl, shareType, reportType, reportMore, requestID, bitmap, "", "", "", false, 0, null);
    }

    /**
     * Builds the ShareActivity intent in a fixed order: type mapping, base extras, URL decoration,
     * mini-program path, the one-shot URL rewrite, then the launch. The mini-program block must
     * follow addLinkParam because it reads the share_relation parameter that setPathTracker
     * appends.
     */
    private static void shareCall(Context context, String title, String description, String imageUrl, String jumpUrl, int shareType, String reportType, String reportMore, String requestID, Bitmap bitmap, String imagePath, String itemId, String miniProgramId, boolean miniProgramTicket, int nPanelType, HashMap<String, Object> hashMap) {

        // A null bitmap leaves defaultLogo holding whatever an earlier share stored.
        if (null != bitmap) {
            ShareUtil2.defaultLogo = bitmap;
        }
        String newType = null;
        String wfr = "";
        //为 true 时分享链接先交给 ShareLinkCallback 处理
        boolean mobUrl = false;

        //分享类型：1、2、13、17 为微信，3、4 为 QQ，5、19 为微博
            switch (shareType) {
                // Every branch sets newType to the decimal text of shareType, the same as default,
                // so the cases matter only for wfr and mobUrl. For example, type 3 in the wdbuyer
                // app gives wfr qfriendBuyerShare and mobUrl false, while type 8 falls to default
                // with an empty wfr.
                case 1:
                    wfr = setWFR("wxShare", "wxBuyerShare");
                    newType = "1";
                    mobUrl = true;
                    break;
                case 3:
                    wfr = setWFR("qqShare", "qfriendBuyerShare");
                    newType = "3";
                    break;
                case 4:
                    wfr = setWFR("qzoneShare", "qzoneBuyerShare");
                    newType = "4";
                    break;
                case 5:
                    wfr = setWFR("weiboShare", "weiboBuyerShare");
                    newType = "5";
                    break;
                case 7:
                    newType = "7";
                    break;
                case 11:
                    newType = "11";
                    mobUrl = true;
                    break;
                case 12:
                    newType = "12";
                    break;
                case 13:
                    // Video types 13 and 17 use a fixed tag without setWFR, so the app key does
                    // not change it.
                    wfr = "wxShareVideo";
                    newType = "13";
                    mobUrl = true;
                    break;
                case 1499: {
                    newType = "1499";
                    break;
                }
                case 1599:
                    newType = "1599";
                    break;
                case 15:
                    newType = "15";
                    break;
                case 16:
                    newType = "16";
                    break;
                case 17:
                    wfr = "wxGroupShareVideo";
                    newType = "17";
                    mobUrl = true;
                    break;
                case 19:
                    wfr = setWFR("weiboShare", "weiboBuyerShare");
                    newType = "19";
                    break;
                case 21:
                    newType = "21";
                    break;
                case 6:
                    newType = "6";
                    mobUrl = true;
                    break;
                case 2:
                    wfr = setWFR("wxGroupShare", "wxpBuyerShare");
                    newType = "2";
                    mobUrl = true;
                    break;
                case 10:
                    newType = "10";
                    mobUrl = true;
                    break;
                default:
                    newType = String.valueOf(shareType);
                    break;
            }


        // The jump_url, scene and report extras are added later in jumpToShareActivity, once the
        // URL is final.
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", description);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("invoke_type", ShareUtil2.zeroString);
        intent.putExtra("panel_type", nPanelType);
        // extension_info is put only when a map is given, so ShareActivity finds the key absent
        // rather than null.
        if (null != hashMap) {
            intent.putExtra("extension_info", hashMap);
        }

        // Uses the two-argument addLinkParam, so for type 12 addWfrParam runs with a null tag
        // here; the tag computed above is applied further down.
        String shareUrl = addLinkParam(context, jumpUrl, shareType);
        String shareItemId = itemId;

        //小程序参数追加wfr
        if (!TextUtils.isEmpty(itemId)) {
            // share_relation exists only if setPathTracker added it (wdbuyer app, no exception) or
            // the caller's URL already had one; an empty jumpUrl yields an empty string with no
            // parameters.
            String sharelink = Uri.parse(shareUrl).getQueryParameter("share_relation");
            if (TextUtils.isEmpty(sharelink)) {
                ShareLogger.logError("share_relation is null");
                shareItemId = itemId;
            } else {
                shareItemId = ShareUtil2.setShareRelation(itemId, sharelink);
            }
            // Runs on both branches, so the mini-program path gets the same tag as the jump URL.
            shareItemId = ShareUtil2.addWfrParam(shareItemId, wfr);
        }

        // When itemId is empty, the unchanged itemId is sent, which may be null.
        intent.putExtra("mini_program", shareItemId);
        intent.putExtra("mini_program_id", miniProgramId);
        intent.putExtra("mini_program_ticket", miniProgramTicket);

        // One-shot switch shared with the deprecated Weibo method. A false flag means this share
        // gets a normalized URL with no tag, and resetting it to true restores tagging for the
        // next share.
        if (!ShareUtil2.defaultFlag) {
            ShareUtil2.defaultFlag = true;
            shareUrl = ShareUtil2.normalizeQueryUrl(shareUrl);
        } else {
            shareUrl = ShareUtil2.addWfrParam(shareUrl, wfr);
        }
        // Copied into a final local so the anonymous callback can capture it alongside the
        // effectively final intent and parameters.
        final String scene = newType;
        // The link callback is consulted only for types flagged mobUrl (1, 2, 6, 10, 11, 13, 17).
        // On that path ShareActivity starts only when linkCallback is invoked, and the URL it
        // supplies replaces shareUrl.
        if (WdShare.getInstance().getShareLinkCallback() != null && mobUrl){
            WdShare.getInstance().getShareLinkCallback().requestLink(shareUrl, new WdShare.ShareLinkCallback() {
                @Override
                public void linkCallback(final String s) {
                    ShareLogger.logDebug("fangshua new share url:" + s);
                    ShareJump.jumpToShareActivity(context,intent,s,scene,reportType,reportMore,requestID);
                }
            });
        }else {
            jumpToShareActivity(context,intent,shareUrl,newType,reportType,reportMore,requestID);
        }


        // Posted right after the launch or the callback request, so it is not tied to
        // ShareActivity having started.
        WDMessager.getInstance().post("share_life_clicked", shareType);
    }

    /**
     * Adds the URL-dependent extras last, so the direct and callback paths send the same set.
     * Listeners are copied into ShareUtil2 right before launch, so one set after shareCall ran but
     * before the callback fired is still used.
     */
    private static void jumpToShareActivity(Context context, Intent intent, String shareUrl, String newType, String reportType, String reportMore, String requestID){
        intent.putExtra("jump_url", shareUrl);
        intent.putExtra("scene", newType);
        intent.putExtra("reportType", reportType);
        intent.putExtra("reportMore", reportMore);
        intent.putExtra("requestID", requestID);
        if (null != onShareCallbackListener) {
            ShareUtil2.shareCallbackListener = onShareCallbackListener;
        }
        if (null != onFinishShareCallbackListener) {
            ShareUtil2.finishCallbackListener = onFinishShareCallbackListener;
        }
        // Starting an activity from a non-Activity context, such as the application context, needs
        // NEW_TASK; from an Activity the new screen joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Picks the tag by app key: s2 for the wdbuyer app, s1 otherwise. For example,
     * setWFR("wxShare", "wxBuyerShare") returns wxBuyerShare only in wdbuyer.
     */
    public static String setWFR(String s1, String s2) {
        String wfr;
        if (ShareUtil2.currentAppKey.equals("wdbuyer")) {
            wfr = s2;
        } else {
            wfr = s1;
        }
        return wfr;
    }

    public static String addLinkParam(Context context, String shareUrl, int shareType) {
        return addLinkParam(context, shareUrl, shareType, null);
    }

    /**
     * Decoration order is fixed: the tag for type 12, then nickname and avatar parameters, then
     * share_relation, so share_relation lands after the others. An empty or null URL returns an
     * empty string and skips every step.
     */
    public static String addLinkParam(Context context, String shareUrl, int shareType, String wfr) {
        if (TextUtils.isEmpty(shareUrl)) {
            return "";
        }
        String path = shareUrl;
        if (12 == shareType) {
            path = ShareUtil2.addWfrParam(shareUrl, wfr);
        }
        path = setNickNameHeader(path, shareType);
        path = setPathTracker(path);
        return path;
    }

    /**
     * Only the wdbuyer app gets a share_relation token; any other app gets the path back
     * unchanged.
     */
    private static String setPathTracker(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String allow = null;
        if (ShareUtil2.currentAppKey.equals("wdbuyer")) {
            StringBuilder builder = new StringBuilder();
            // Any exception leaves path unchanged, because path is reassigned only on the last
            // line of the try block.
            try {
                // The token is the middle 16 hex digits of the MD5 of the CUID string from WDUT
                // plus the current millis, then _userId_1. A logged-out user gives something like
                // 0123456789abcdef__1, with an empty middle field.
                String source = WDUT.getCUIDSync() + System.currentTimeMillis();
                String result = generateMd5(source);
                builder.append(result);
                builder.append("_");

                if (WdLogin.getInstance().isLogin()) {
                    LoginResponse loginResponse = WdLogin.getInstance().getUserInfo();
                    if (loginResponse != null) {
                        builder.append(loginResponse.userId);
                    }
                }
                builder.append("_1");
                allow = builder.toString();
                // The same token is kept in ShareUtil2.shareTitle as well as in the URL.
                ShareUtil2.shareTitle = allow;
                path = ShareUtil2.appendQueryParam(path, "share_relation", allow);
            } catch (Exception e) {
            }
        }
        return path;
    }

    /**
     * Returns 16 lowercase hex characters, the middle half of the 32-digit MD5 hex string. Each
     * byte is masked to 0..255 and zero-padded, so byte 0x05 becomes 05 and byte -1 becomes ff,
     * keeping the full string 32 long before substring(8, 24). If hashing fails, the input is
     * returned as is.
     */
    public static String generateMd5(String str) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte[] md5 = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (byte b : md5) {
                int inf = b & 0xFF;
                if (inf < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(inf));
            }
            result = sb.toString();
            result = result.substring(8, 24);
        } catch (Exception e) {
            result = str;
        }
        return result;
    }

    /**
     * Adds Base64 share_nickname and share_header parameters only when isJumpParamType is true,
     * the path does not already contain them as &-prefixed parameters, the path is non-empty, and
     * a logged-in user has user info. Otherwise the path comes back unchanged.
     */
    public static String setNickNameHeader(String path, int shareType) {
        try {
            if (isJumpParamType() && !path.contains("&share_nickname=") && !path.contains("&share_header=")) {
                if (TextUtils.isEmpty(path)) {
                    return path;
                }
            } else {
                return path;
            }
            if (WdLogin.getInstance().isLogin()) {
                LoginResponse loginResponse = WdLogin.getInstance().getUserInfo();
                if (loginResponse == null) {
                    return path;
                }
                // QQ types 3 and 4 prefer QQ names, fall back to the generic nickname and avatar
                // when both WeChat fields are empty, and use WeChat otherwise. Other types try
                // WeChat first, then the generic pair when both QQ fields are empty, else QQ. A
                // source is chosen when either of its two fields is non-empty, so its other field
                // may be empty.
                if (3 == shareType || 4 == shareType) {
                    if (!TextUtils.isEmpty(loginResponse.info.qqNickName) || !TextUtils.isEmpty(loginResponse.info.qqHeadImgUrl)) {
                        path = ShareUtil2.appendQueryParam(path, "share_nickname", new String(Base64.encode(loginResponse.info.qqNickName.getBytes(), 10)));

                        path = ShareUtil2.appendQueryParam(path, "share_header", new String(Base64.encode(loginResponse.info.qqHeadImgUrl.getBytes(), 10)));
                    } else if (TextUtils.isEmpty(loginResponse.info.wxNickName) && TextUtils.isEmpty(loginResponse.info.wxHeadImgUrl)) {
                        path = ShareUtil2.appendQueryParam(path, "share_nickname", new String(Base64.encode(loginResponse.info.nickName.getBytes(), 10)));

                        path = ShareUtil2.appendQueryParam(path, "share_header", new String(Base64.encode(loginResponse.info.headImgUrl.getBytes(), 10)));
                    } else {
                        path = ShareUtil2.appendQueryParam(path, "share_nickname", new String(Base64.encode(loginResponse.info.wxNickName.getBytes(), 10)));

                        path = ShareUtil2.appendQueryParam(path, "share_header", new String(Base64.encode(loginResponse.info.wxHeadImgUrl.getBytes(), 10)));
                    }
                } else if (!TextUtils.isEmpty(loginResponse.info.wxNickName) || !TextUtils.isEmpty(loginResponse.info.wxHeadImgUrl)) {
                    path = ShareUtil2.appendQueryParam(path, "share_nickname", new String(Base64.encode(loginResponse.info.wxNickName.getBytes(), 10)));

                    path = ShareUtil2.appendQueryParam(path, "share_header", new String(Base64.encode(loginResponse.info.wxHeadImgUrl.getBytes(), 10)));
                } else if (TextUtils.isEmpty(loginResponse.info.qqNickName) && TextUtils.isEmpty(loginResponse.info.qqHeadImgUrl)) {
                    path = ShareUtil2.appendQueryParam(path, "share_nickname", new String(Base64.encode(loginResponse.info.nickName.getBytes(), 10)));

                    path = ShareUtil2.appendQueryParam(path, "share_header", new String(Base64.encode(loginResponse.info.headImgUrl.getBytes(), 10)));
                } else {
                    path = ShareUtil2.appendQueryParam(path, "share_nickname", new String(Base64.encode(loginResponse.info.qqNickName.getBytes(), 10)));

                    path = ShareUtil2.appendQueryParam(path, "share_header", new String(Base64.encode(loginResponse.info.qqHeadImgUrl.getBytes(), 10)));
                }
            }
            return path;
        } catch (Exception e) {
            // path holds whatever was appended before the failure, so an exception on the header
            // can leave share_nickname without share_header.
            return path;
        }
    }

    /**
     * Returns false when the config object is missing or serializes to an empty string. Otherwise
     * it returns the enableUserInfo flag, which optBoolean reads as false when absent.
     */
    public static boolean isJumpParamType() {
        JSONObject shareConfig = ConfigUtil.getConfig("kWDBShareManagerConfig");

        if (null == shareConfig)
            return false;

        if (TextUtils.isEmpty(shareConfig.toString()))
            return false;

        return shareConfig.optBoolean("enableUserInfo");
    }
}
