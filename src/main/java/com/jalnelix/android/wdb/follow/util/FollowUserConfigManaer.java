/*
 * Keeps the logged-in user's feed configuration in one static cache backed by a stored JSON
 * string. checkVipAndBlack fetches the config from the server, replaces the cache and rewrites
 * both the local copy and the Flutter-side copy. checkUpdateConfig allows that fetch at most once
 * per six hours. The query methods load the cache from storage on first use, so they answer from
 * the last saved or default config until a fetch succeeds.
 */
package com.jalnelix.android.wdb.follow.util;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.follow.model.CanAddFeedBean;
import com.jalnelix.login.WdLogin;
import melrelor.feedapi.FeedApiProvider;

public class FollowUserConfigManaer {

    private static CanAddFeedBean canAddFeedBeanCache;
    /**
     * Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
     */
    private static final int UPDATE_DEAD_LINE = 6 * 60 * 60 * 1000;

    /**
     * Does nothing when logged out; the response arrives later through the callback, so queries
     * made right after the call still see the old cache.
     */
    public static void checkVipAndBlack(final Context context) {
        if (!WdLogin.getInstance().isLogin()) {
            return;
        }
        FeedApiProvider.getFeedApi().getUserConfig(new ThorCallback<CanAddFeedBean>() {
            @Override public void onSuccess(ThorStatus thorStatus, CanAddFeedBean bean) {
                if (bean == null) {
                    return;
                }
                canAddFeedBeanCache = bean;
                saveFollowUserConfig(context, canAddFeedBeanCache, true);
            }

            @Override public void onFailure(ThorException e) {
                // A failed fetch keeps any cache already in memory and only fills an empty one
                // from storage.
                if (canAddFeedBeanCache == null) {
                    canAddFeedBeanCache = getFollowUserConfig(context);
                }
            }
        });
    }

    public static void checkUpdateConfig(final Context context) {
        long updateTime = FileUtil.loadLong(context, "follow_video_vip_time");
        long now = System.currentTimeMillis();
        // For example, a last update 5 hours ago gives 18,000,000 ms, which is under the limit, so
        // nothing is fetched.
        if (now - updateTime < UPDATE_DEAD_LINE) { //更新时间没到，不更新
            return;
        }
        // The time is saved before the request, so a failed fetch still waits another six hours
        // before the next try.
        FileUtil.saveLong(context, "follow_video_vip_time", now);
        checkVipAndBlack(context);
    }

    /**
     * Logged-out users are never VIP, whatever the cache holds.
     */
    public static boolean isVip(Context context) {
        if (!WdLogin.getInstance().isLogin()) {
            return false;
        }
        if (canAddFeedBeanCache == null) {
            canAddFeedBeanCache = getFollowUserConfig(context);
        }
        return canAddFeedBeanCache.canAddVideo;
    }

    public static boolean isVipAndFirstShow(Context context) {
        // "follow_video" reads true until setVipFristShow stores false, so this is true only for a
        // VIP whose flag has not yet been cleared.
        return isVip(context) && FileUtil.loadBoolean(context,
                "follow_video", true);
    }

    public static void setVipFristShow(Context context, boolean isFirst) {
        FileUtil.saveBoolean(context, "follow_video", false);
    }

    /**
     * Unlike isVip, this method and showRiskTips skip the login check and return false when no
     * cache is available.
     */
    public static boolean isBlackFeeder(Context context) {
        if (canAddFeedBeanCache == null) {
            canAddFeedBeanCache = getFollowUserConfig(context);
        }
        if (canAddFeedBeanCache != null) {
            return canAddFeedBeanCache.isBlackFeeder;
        }
        return false;
    }

    public static boolean showRiskTips(Context context) {
        if (canAddFeedBeanCache == null) {
            canAddFeedBeanCache = getFollowUserConfig(context);
        }
        if (canAddFeedBeanCache != null) {
            return canAddFeedBeanCache.showRiskTips;
        }
        return false;
    }

    public static boolean canUploadVideo(Context context) {
        if (canAddFeedBeanCache == null) {
            canAddFeedBeanCache = getFollowUserConfig(context);
        }
        return canAddFeedBeanCache.canUploadVideo;
    }

    public static boolean isRealCertify(Context context) {
        if (canAddFeedBeanCache == null) {
            canAddFeedBeanCache = getFollowUserConfig(context);
        }
        return canAddFeedBeanCache.realCertify;
    }

    public static String getRealCertifyUrl(Context context) {
        if (canAddFeedBeanCache == null) {
            canAddFeedBeanCache = getFollowUserConfig(context);
        }
        return canAddFeedBeanCache.realCertifyUrl;
    }

    private static void saveFollowUserConfig(Context context, CanAddFeedBean bean, boolean isSyncToFlutter) {
        String json = JsonUtil2.toJson(bean);
        FileUtil.saveString(context, "follow_user_config", json);
        if (isSyncToFlutter) {
            syncToFlutter(context, "follow_user_config", json);
        }
    }

    private static void syncToFlutter(Context context, String key, String value) {
        FileUtil.saveToFlutterDir(context, key, value);
    }

    /**
     * With no stored JSON, a bean reset to defaults is returned. If the stored JSON fails to
     * parse, a new bean is returned without resetToDefault, so its fields keep their initial
     * values.
     */
    public static CanAddFeedBean getFollowUserConfig(Context context) {
        String json = FileUtil.loadString(context, "follow_user_config");
        if (TextUtils.isEmpty(json)) {
            CanAddFeedBean feedBean = new CanAddFeedBean();
            feedBean.resetToDefault();
            return feedBean;
        } else {
            CanAddFeedBean feedBean = new CanAddFeedBean();
            try {
                feedBean = JsonUtil2.fromJson(json, CanAddFeedBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return feedBean;
        }
    }

    public static CanAddFeedBean getCanAddFeedBeanCache() {
        if (canAddFeedBeanCache == null) {
            canAddFeedBeanCache = getFollowUserConfig(WDUT.getApplication());
        }
        return canAddFeedBeanCache;
    }
}
