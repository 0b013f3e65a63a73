/*
 * Builds share requests and launches the share screens: every public share overload funnels into
 * the 14-argument shareCall, which maps the numeric type to a scene code and a wfr tag, rewrites
 * the jump URL through addLinkParam and starts ShareActivity with all values as Intent extras.
 * shareCallWeibo is a separate path that starts SinaEntryActivity instead. addLinkParam first
 * appends nickname/avatar parameters (setNickNameHeader), then adds a share_relation tracker
 * (setPathTracker). State is shared through static fields of this class and of ShareUtil, so
 * setVideo, setWFR and the listener setters must be called before the share call they should
 * affect.
 */
package com.qualator.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import androidx.collection.ArrayMap;
import android.text.TextUtils;

import com.fenvolin.lib.statistics.KDEntity;
import com.fenvolin.lib.statistics.KDEntityHelper;
import com.fenvolin.lib.statistics.util.Base64;
import com.fenvolin.util.Urls;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;
import com.qualator.share.activity.ShareActivity;
import com.qualator.share.activity.SinaEntryActivity;
import com.qualator.share.interfaces.OnFinishShareCallbackListener;
import com.qualator.share.interfaces.OnShareCallbackListener;
import com.qualator.share.util.ShareUtil;

import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;

public class ShareJump {

    /**
     * Held here and copied into ShareUtil only when a share starts and the value is non-null, so
     * setting it to null later does not clear the copy already in ShareUtil.
     */
    private static OnShareCallbackListener onShareCallbackListener;

    /**
     * Copied into ShareUtil by shareCall only; shareCallWeibo does not copy it.
     */
    private static OnFinishShareCallbackListener onFinishShareCallbackListener;

    /**
     * 是否使用小视频
     */
    public static ShareJump setVideo(boolean isVideo) {
        // Writes a static flag in ShareUtil; the returned instance carries no state and exists
        // only for chaining.
        ShareUtil.isVideo = isVideo;
        return new ShareJump();
    }

    /**
     * setWFR 为true时跳转地址追加wfr参数
     *
     * @param wfr
     */
    public static ShareJump setWFR(boolean wfr) {
        // The flag is consumed by the next share: when it is false, the share builds its URL
        // without a wfr value and sets the flag back to true, so a false value covers exactly one
        // share.
        ShareUtil.isWFR = wfr;
        return new ShareJump();
    }

    /**
     * setOnShareCallbackListener
     *
     * @param listener
     */
    public static ShareJump setOnShareCallbackListener(OnShareCallbackListener listener) {
        // Stored statically; takes effect when the next shareCall or shareCallWeibo copies it into
        // ShareUtil.
        onShareCallbackListener = listener;
        return new ShareJump();
    }

    /**
     * OnFinishShareCallbackListener
     * 
     * @param listener
     */
    public static ShareJump setOnFinishShareCallbackListener(OnFinishShareCallbackListener listener) {
        onFinishShareCallbackListener = listener;
        return new ShareJump();
    }

    /**
     * setJumpParamType
     */
    public static void setJumpParamType(Context context, String key, boolean value) {
        // Persists the value through FileUtil under the caller's key; isJumpParamType does not
        // read this store, it reads the remote config instead.
        FileUtil.saveBoolean(context, key, value);
    }

    /**
     * 标志用户信息开关
     */
    public static boolean getJumpParamType(Context context, String key, boolean defaultValue) {
        return FileUtil.loadBoolean(context, key, defaultValue);
    }

    /**
     * 不带上报日志的分享
     * @param context 上下文
     * @param title 标题
     * @param content 内容
     * @param imageUrl 图片地址
     * @param jumpUrl 分享后点击跳转地址
     * @param type 分享类型
     */
    public static void share(Context context, String title, String content, String imageUrl, String jumpUrl, int type) {
        // Empty report strings and, further down the chain, a null bitmap, empty image path and
        // mini-program fields and withShareTicket false.
        shareCall(context, title, content, imageUrl, jumpUrl, type, "", "", "");
    }

    /**
     * 带本地图片路径的分享
     * @param context 上下文
     * @param title 标题
     * @param content 内容
     * @param imagePath 图片路径
     * @param type 分享类型
     */
    public static void share(Context context, String title, String content, String imagePath, int type) {
        // Image URL and jump URL are empty, so addLinkParam returns "" for the jump URL and only
        // the local image path is passed on.
        shareCall(context, title, content, "", "", type, "", "", "",null,imagePath,"","",false);
    }

    /**
     * 分享
     * @param context 上下文
     * @param title 标题
     * @param content 内容
     * @param imageUrl 图片地址
     * @param jumpUrl 分享后点击跳转地址
     * @param type 分享类型
     * @param reportType 上报日志
     * @param requestID  上报日志ID
     */
    public static void share(Context context, String title, String content, String imageUrl, String jumpUrl, int type, String reportType, String reportMore, String requestID) {
        shareCall(context, title, content, imageUrl, jumpUrl, type, reportType, reportMore, requestID);
    }

    /**
     * 只用于QQ的对于相册的分享
     * @param context 上下文
     * @param imagePath 图片路径
     * @param type 分享类型
     */
    public static void shareQQImage(Context context, String imagePath, int type) {
        // Report fields are null here, unlike the empty strings used by the plain share overload;
        // they go into the Intent unchanged.
        shareQQImage(context, imagePath, type, null,null, null);
    }

    /**
     * 只用于QQ的对于相册的分享
     * @param context 上下文
     * @param imagePath 图片路径
     * @param type 分享类型
     * @param reportType 上报日志
     * @param reportID 上报日志ID
     */
    public static void shareQQImage(Context context, String imagePath, int type, String reportType, String reportMore, String reportID) {
        // The local image path travels in the image_url slot, not image_path.
        shareCall(context, "", "", imagePath, "", type, reportType, reportMore, reportID);
    }

    /**
     * 自定义图片 只支持微信
     * @param context 上下文
     * @param wxBitmap bitmap类型 自定义图片
     * @param type 分享类型
     * @param reportType 上报日志
     * @param requestID 上报日志ID
     */
    public static void share(Context context, Bitmap wxBitmap, int type, String reportType, String reportMore, String requestID) {
        // The bitmap goes through the 10-argument shareCall, which stores it in ShareUtil.wxBitmap
        // before the Intent is built.
        shareCall(context, "", "", "", "", type, reportType, reportMore, requestID, wxBitmap);
    }

    /**
     * 完整分享接口
     * @param context 上下文
     * @param title 标题
     * @param content 内容
     * @param imageUrl 图片地址
     * @param jumpUrl 分享后点击跳转地址
     * @param type 分享类型
     * @param reportType 上报日志
     * @param requestID 上报日志ID
     * @param wxBitmap 自定义微信图片
     * @param imagePath 朋友圈支持上传多的
     */
    public static void share(Context context, String title, String content, String imageUrl, String jumpUrl, int type, String reportType, String reportMore, String requestID, final Bitmap wxBitmap, String imagePath, String mini_program_path, String mini_program_id, boolean withShareTicket) {
        shareCall(context, title, content, imageUrl, jumpUrl, type, reportType, reportMore, requestID, wxBitmap, imagePath, mini_program_path, mini_program_id, withShareTicket);
    }

    /**
     * 按参数表分享
     *
     * @param context
     * @param maps
     */
    public static void share(Context context, Map<String, Object> maps) {
        // The map must hold shareType and withShareTicket, because the (int) and (boolean) casts
        // unbox them and throw on a missing entry; other keys may be missing and become null.
        // reportMore is always null on this path.
        shareCall(context,
                (String) maps.get(SHARE_TITLE),
                (String) maps.get(SHARE_DES),
                (String) maps.get(SHARE_IMAGEURL),
                (String) maps.get(SHARE_JUMPURL),
                (int) maps.get(SHARE_SHARE_TYPE),
                (String) maps.get(SHARE_UT_TYPE),
                null,
                (String) maps.get(SHARE_UT_ID),
                (Bitmap) maps.get(SHARE_BITMAP),
                (String) maps.get(SHARE_IMAGE_PATH),
                (String) maps.get(SHARE_MINI_PROGRAM_PATH),
                (String) maps.get(SHARE_MINI_PROGRAM_ID),
                (boolean) maps.get(SHARE_MINI_PROGRAM_TICKET));
    }

    /**
     * Keys read by share(Context, Map); the values must have the cast types used there (String,
     * Integer, Boolean, Bitmap).
     */
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_DES = "description";
    public static final String SHARE_IMAGEURL = "imageUrl";
    public static final String SHARE_JUMPURL = "jumpUrl";
    public static final String SHARE_UT_TYPE = "reportType";
    public static final String SHARE_UT_ID = "utId";
    public static final String SHARE_SHARE_TYPE = "shareType";
    public static final String SHARE_MINI_PROGRAM_PATH = "miniProgramPath";
    public static final String SHARE_MINI_PROGRAM_ID = "miniProgramId";
    public static final String SHARE_MINI_PROGRAM_TICKET = "withShareTicket";
    public static final String SHARE_IMAGE_PATH = "imagePath";


    public static final String SHARE_BITMAP = "bitmap";

    /**
     * shareCallWeibo
     *
     * @param context     上下文
     * @param title       分享标题
     * @param content     内容
     * @param image_url   图片路径
     * @param jump_url    链接
     * @param type        分享类型
     * @param reportType  日志ReportType
     * @param requestID   日志ID
     */
    public static void shareCallWeibo(Context context, String title, String content, String image_url, String jump_url, int type, String reportType, String reportMore, String requestID) {
        // Copies only the share listener; the finish listener is not passed on this path.
        if (null != onShareCallbackListener) {
            ShareUtil.onShareCallbackListener = onShareCallbackListener;
        }
        Intent intent = new Intent(context, SinaEntryActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("image_url", image_url);
        // Uses the type only for link parameters; the Weibo wfr tag below is fixed whatever the
        // type is.
        jump_url = addLinkParam(context, jump_url, type);
        // Same one-shot rule as in shareCall: a false flag yields a URL without wfr and is reset
        // to true.
        if (!ShareUtil.isWFR) {
            ShareUtil.isWFR = true;
            intent.putExtra("jump_url", ShareUtil.shareURL(jump_url));
        } else {
            intent.putExtra("jump_url", ShareUtil.shareURL(jump_url, "&wfr=weiboShare"));
        }
        intent.putExtra("reportType", reportType);

        intent.putExtra("reportMore", reportMore);

        intent.putExtra("requestID", requestID);
        // Required because the context may not be an Activity; startActivity from another context
        // needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * shareCall
     *
     * @param context    上下文
     * @param title      分享标题
     * @param content    内容
     * @param image_url  图片路径
     * @param jump_url   链接
     * @param type       分享类型
     * @param reportType 日志ReportType
     * @param requestID  日志ID
     */
    private static void shareCall(Context context, String title, String content, String image_url, String jump_url, int type, String reportType, String reportMore, String requestID) {
        // Adds a null bitmap; the chain then passes empty strings and false to the full overload.
        shareCall(context, title, content, image_url, jump_url, type, reportType, reportMore, requestID, null);
    }


    /**
     * shareCall
     *
     * @param wxBitmap    分享对象
     * @param context     上下文
     * @param title       分享标题
     * @param content     内容
     * @param image_url   图片路径
     * @param jump_url    链接
     * @param type        分享类型
     * @param reportType  日志ReportType
     * @param requestID   日志ID
     */
    private static void shareCall(Context context, String title, String content, String image_url, String jump_url, int type, String reportType, String reportMore, String requestID, final Bitmap wxBitmap) {
        shareCall(context, title, content, image_url, jump_url, type, reportType, reportMore, requestID, wxBitmap, "", "", "", false);
    }


    /**
     * shareCall
     *
     * @param context             上下文
     * @param title               分享标题
     * @param content             内容
     * @param image_url           图片路径
     * @param jump_url            链接
     * @param type                分享类型
     * @param reportType          日志ReportType
     * @param requestID           日志ID
     * @param wxBitmap            朋友圈分享对象
     * @param imagePath           朋友圈分享
     */
    private static void shareCall(Context context, String title, String content, String image_url, String jump_url, int type, String reportType, String reportMore, String requestID, final Bitmap wxBitmap,
            String imagePath, String mini_program_path, String mini_program_id, boolean withShareTicket) {
        if (null != wxBitmap) {
            // A null bitmap leaves whatever bitmap an earlier share stored in ShareUtil in place.
            ShareUtil.wxBitmap = wxBitmap;
        }
        String scene = "";
        String wfr = "";
        // Maps the caller's type to the scene string sent to ShareActivity and a wfr tag; for
        // example type 2 gives scene "2" and "wxGroupShare" or, in the buyer app, "wxpBuyerShare",
        // while type 17 gives scene "9" with a fixed tag. Types 10, 11, 14 and 15 leave wfr empty.
        switch (type) {
            case 1:
                scene = "1";
                wfr = ShareJump.setWFR("wxShare", "wxBuyerShare");
                break;
            case 2:
                scene = "2";
                wfr = ShareJump.setWFR("wxGroupShare", "wxpBuyerShare");
                break;
            case 3:
                scene = "3";
                wfr = ShareJump.setWFR("qqShare", "qfriendBuyerShare");
                break;
            case 4:
                scene = "4";
                wfr = ShareJump.setWFR("qzoneShare", "qzoneBuyerShare");
                break;
            case 5:
                scene = "5";
                wfr = ShareJump.setWFR("weiboShare", "weiboBuyerShare");
                break;
            case 10:
                scene = "6";
                break;
            case 11:
                scene = "7";
                break;
            case 13:
                scene = "8";
                wfr = "wxShareVideo";
                break;
            case 14:
                scene = "10";
                break;
            case 15:
                scene = "11";
                break;
            case 17:
                scene = "9";
                wfr = "wxGroupShareVideo";
                break;
            default:
                // Any type not listed, such as 6 or 12, ends the call without starting an activity
                // or copying the listeners.
                return;
        }
        Intent intent = new Intent(context, ShareActivity.class);

        intent.putExtra("title", title);

        intent.putExtra("content", content);

        intent.putExtra("image_url", image_url);

        intent.putExtra("image_path", imagePath);

        intent.putExtra("mini_program", mini_program_path);

        intent.putExtra("mini_program_id", mini_program_id);

        intent.putExtra("mini_program_ticket", withShareTicket);

        // The URL is rewritten before the wfr suffix is added, so the wfr tag ends up after the
        // nickname and share_relation parameters.
        jump_url = addLinkParam(context, jump_url, type);

        // One-shot opt-out: after setWFR(false), this share gets the URL without a wfr suffix and
        // the flag returns to true for later shares.
        if (!ShareUtil.isWFR) {
            ShareUtil.isWFR = true;
            intent.putExtra("jump_url", ShareUtil.shareURL(jump_url));
        } else {
            intent.putExtra("jump_url", ShareUtil.shareURL(jump_url, "&wfr=" + wfr));
        }

        intent.putExtra("scene", scene);

        intent.putExtra("reportType", reportType);

        intent.putExtra("reportMore", reportMore);

        intent.putExtra("requestID", requestID);

        // Listeners are copied after the switch, so a rejected type never installs them.
        if (null != onShareCallbackListener) {
            ShareUtil.onShareCallbackListener = onShareCallbackListener;
        }
        if (null != onFinishShareCallbackListener) {
            ShareUtil.onFinishShareCallbackListener = onFinishShareCallbackListener;
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }


    /**
     * Returns the second argument when ShareUtil.APP_NAME is "wdbuyer", otherwise the first; for
     * example ("qqShare", "qfriendBuyerShare") gives "qfriendBuyerShare" in that app.
     */
    public static String setWFR(String share_wfr, String buyer_share_wfr) {
        if (ShareUtil.APP_NAME.equals("wdbuyer")) {
            return buyer_share_wfr;
        } else {
            return share_wfr;
        }
    }

    public static String addLinkParam(Context context, String shareUrl, int shareChannel) {
        return addLinkParam(context, shareUrl, shareChannel, null);
    }

    public static String addLinkParam(Context context, String shareUrl, int shareChannel, String ownerId) {
        // An empty or null URL yields "", so shares without a link carry an empty jump_url.
        if (TextUtils.isEmpty(shareUrl)) {
            return "";
        } else {
            // Channel 12 first passes the ownerId through ShareUtil.shareURL; no case in shareCall
            // accepts 12, so only direct callers reach this branch.
            if (shareChannel == 12) {
                shareUrl = ShareUtil.shareURL(shareUrl, ownerId);
            }
            // Nickname and avatar parameters are added before the tracker, because setPathTracker
            // re-parses the URL and would otherwise rebuild it without them.
            return setPathTracker(setNickNameHeader(shareUrl, shareChannel), context);
        }
    }

    public static String setPathTracker(String string, Context context) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        // 当前应用为买家版
        if (ShareUtil.APP_NAME.equals("wdbuyer")) {
            // 拼接url的map,排除原分享串share_relation，防止链接被重复拼接
            ArrayMap<String, String> params = Urls.getParams(string);
            // An existing share_relation is removed, so a link shared again carries only the new
            // value instead of two.
            if (params.size() > 0 && !TextUtils.isEmpty(params.get("share_relation"))) {
                params.remove("share_relation");
            }
            StringBuilder sb = new StringBuilder();
            // 当前url的拼接定义为：KDEntity的cuid+当前13位的时间戳=str
            // str经过md5加密后，生成了32位的string，出于节省字符串节省流量的考虑，取该string从第8位开始经过16字节长度后的string.
            // 该string代表了当前设置的url是全局唯一的，sb的另一部分为买家id，用来表示分享的人.

            String cuid = "";
            try {
                KDEntity kdEntity = KDEntityHelper.getKDEntity(context);
                if (kdEntity != null && !TextUtils.isEmpty(kdEntity.cuid)) {
                    cuid = kdEntity.cuid;
                }
                // Hashes the cuid, or "" when no entity or cuid is found, joined with the current
                // epoch milliseconds, so each call gives a different 16-character value.
                sb.append(generateMd5(cuid + System.currentTimeMillis()));
                sb.append("_");

                // Not logged in leaves the user part empty, giving a value such as "<16 hex>__1";
                // with user 42 it is "<16 hex>_42_1".
                if (WdLogin.getInstance().isLogin()) {
                    LoginResponse loginResponse = WdLogin.getInstance().getUserInfo();
                    if (loginResponse != null) {
                        sb.append(loginResponse.userId);
                    }
                }

                sb.append("_1");

                params.put("share_relation", sb.toString());
                // 上报数据统计用
                ShareUtil.APP_SHARE_LOG_KEY_SHARE_RELATIN_VALUE = sb.toString();
                // 重新拼接分享地址
                string = Urls.generateUrl(Urls.getScheme(string), Urls.getHost(string), Uri.parse(string).getEncodedPath(), params, Uri.parse(string).getEncodedFragment());
            } catch (Exception e) {
                //  如果发生异常，以传入的string作为分享地址
            }
        }
        // On any exception inside the try, string has not been reassigned yet, so the original URL
        // is returned unchanged.
        return string;
    }

    public static String generateMd5(String input) {
        byte[] secretBytes = null;
        try {
            // Uses the platform default charset for the bytes; the digest is always 16 bytes.
            secretBytes = MessageDigest.getInstance("MD5").digest(input.getBytes());
            StringBuffer md5code = new StringBuffer();
            for (int i = 0; i < secretBytes.length; i++) {
                // Masking with 0xFF turns negative bytes into 0–255, and single hex digits get a
                // leading zero, so the string is exactly 32 characters.
                String tmp = Integer.toHexString(0xFF & secretBytes[i]);
                if (tmp.length() == 1) {
                    md5code.append("0" + tmp);
                } else {
                    md5code.append(tmp);
                }
            }
            // Keeps characters 8 to 23, the middle 16 of the 32-character hex string.
            return md5code.substring(8, 24);
        } catch (Exception e) {
            // If MD5 is unavailable the unhashed input is returned, so the result can be longer
            // than 16 characters.
            return input;
        }
    }

    public static String setNickNameHeader(String share_url, int type) {
        try {
            // Runs only when the remote switch is on and neither parameter is already present, so
            // calling this twice does not add the pair again; a null URL throws in contains and
            // falls through the catch unchanged.
            if (ShareJump.isJumpParamType() && !share_url.contains("&share_nickname=") && !share_url.contains("&share_header=") && !TextUtils.isEmpty(share_url)) {
                // 买家登录状态
                if (WdLogin.getInstance().isLogin() && WdLogin.getInstance().getUserInfo() != null) {
                    LoginResponse loginResponse = WdLogin.getInstance().getUserInfo();
                    // QQ、QQ空间分享时优先使用qq昵称、头像，其余渠道优先使用微信昵称、头像，都没有时使用默认昵称、头像字段
                    if (3 != type && 4 != type) {
                        // Other types prefer the wx fields; if both wx fields are empty the qq
                        // fields are used, and if those are empty too, the plain nickName and
                        // headImgUrl.
                        if (TextUtils.isEmpty(loginResponse.info.wxNickName) && TextUtils.isEmpty(loginResponse.info.wxHeadImgUrl)) {
                            if (TextUtils.isEmpty(loginResponse.info.qqNickName) && TextUtils.isEmpty(loginResponse.info.qqHeadImgUrl)) {
                                share_url = ShareUtil.shareURL(share_url, "&share_nickname=" + Base64.encode(loginResponse.info.nickName));
                                share_url = ShareUtil.shareURL(share_url, "&share_header=" + Base64.encode(loginResponse.info.headImgUrl));
                            } else {
                                share_url = ShareUtil.shareURL(share_url, "&share_nickname=" + Base64.encode(loginResponse.info.qqNickName));
                                share_url = ShareUtil.shareURL(share_url, "&share_header=" + Base64.encode(loginResponse.info.qqHeadImgUrl));
                            }
                        } else {
                            share_url = ShareUtil.shareURL(share_url, "&share_nickname=" + Base64.encode(loginResponse.info.wxNickName));
                            share_url = ShareUtil.shareURL(share_url, "&share_header=" + Base64.encode(loginResponse.info.wxHeadImgUrl));
                        }
                    } else {
                        // Types 3 and 4 use the same fallback in reverse order: qq fields first,
                        // then wx, then the plain fields.
                        if (TextUtils.isEmpty(loginResponse.info.qqNickName) && TextUtils.isEmpty(loginResponse.info.qqHeadImgUrl)) {
                            if (TextUtils.isEmpty(loginResponse.info.wxNickName) && TextUtils.isEmpty(loginResponse.info.wxHeadImgUrl)) {
                                share_url = ShareUtil.shareURL(share_url, "&share_nickname=" + Base64.encode(loginResponse.info.nickName));
                                share_url = ShareUtil.shareURL(share_url, "&share_header=" + Base64.encode(loginResponse.info.headImgUrl));
                            } else {
                                share_url = ShareUtil.shareURL(share_url, "&share_nickname=" + Base64.encode(loginResponse.info.wxNickName));
                                share_url = ShareUtil.shareURL(share_url, "&share_header=" + Base64.encode(loginResponse.info.wxHeadImgUrl));
                            }
                        } else {
                            share_url = ShareUtil.shareURL(share_url, "&share_nickname=" + Base64.encode(loginResponse.info.qqNickName));
                            share_url = ShareUtil.shareURL(share_url, "&share_header=" + Base64.encode(loginResponse.info.qqHeadImgUrl));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Any exception, such as a null info object, leaves the URL as it was before the failing
        // step.
        return share_url;
    }

    // 判断用户信息开关是否打开
    public static boolean isJumpParamType() {
        JSONObject shareObj = ConfigUtil.getConfig("kWDBShareManagerConfig");
        if (shareObj == null || TextUtils.isEmpty(shareObj.toString())) {
            return false;
        } else {
            // optBoolean returns false when the key is missing or not a boolean.
            return shareObj.optBoolean("enableUserInfo");
        }
    }

}
