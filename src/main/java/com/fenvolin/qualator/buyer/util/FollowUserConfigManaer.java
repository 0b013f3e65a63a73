/*
 * Keeps one process-wide CanAddFeedBean holding the logged-in seller's video, upload, blacklist
 * and certification flags, refreshed over the network and persisted as JSON. checkUpdateConfig
 * limits refreshes to one every six hours by storing the time of the last attempt.
 * checkVipAndBlack requests fresh data only for a logged-in seller. It caches and saves any
 * non-null response, and on error falls back to the saved copy. The getters fill the static cache
 * from storage on first use. When nothing is saved, getFollowUserConfig supplies a bean reset to
 * its defaults.
 */
package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.feed.CanAddFeedBean;
import com.fenvolin.qualator.buyer.request.BaseVapRequest;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.login.WdLogin;
import com.jalnelix.vap.android.Status;

public class FollowUserConfigManaer {
    /**
     * 1000*60*60*6 = 21,600,000 ms, six hours, which still fits in an int.
     */
    private static final int UPDATE_DEAD_LINE = 1000*60*60*6;
    /**
     * Shared by all static methods and written both from the network callback and from the
     * getters, without any locking.
     */
    private static CanAddFeedBean canAddFeedBeanCache;

    public static void checkVipAndBlack(final Context context){
        if(WdLogin.getInstance().isLogin() && AuthorityManager.isQualatorSeller(AppUtil.getAppContext())) {
            VapClient.getInstance().feedCanAddVideo(new BaseVapRequest(), new BaseVapCallback<CanAddFeedBean>() {
                @Override
                public void onResponse(CanAddFeedBean canAddFeedBean) {
                    if (canAddFeedBean != null) {
                        canAddFeedBeanCache = canAddFeedBean;
                        // Persisted so a later launch, or a failed request, can start from this
                        // response.
                        saveFollowUserConfig(context, canAddFeedBeanCache);
                    }
                }

                @Override
                public void onError(Status status) {
                    // Reads from storage only when nothing is cached, so a response already
                    // received is not replaced by older saved data.
                    if(canAddFeedBeanCache == null){
                        canAddFeedBeanCache = getFollowUserConfig(context);
                    }
                }
            });
        }
    }

    public static void checkUpdateConfig(Context context){
        long time = FileUtil.loadLong(context, "follow_video_vip_time");
        long now = System.currentTimeMillis();
        if(now - time >= UPDATE_DEAD_LINE){
            // The time is saved before the request is sent, so even a failing request delays the
            // next attempt by six hours.
            FileUtil.saveLong(context, "follow_video_vip_time", now);
            checkVipAndBlack(context);
        }
    }

    public static boolean isVip(Context context){
        if(WdLogin.getInstance().isLogin() && AuthorityManager.isQualatorSeller(AppUtil.getAppContext())) {
            // Even without a refresh, the first call loads the saved or default bean.
            if(canAddFeedBeanCache == null){
                canAddFeedBeanCache = getFollowUserConfig(context);
            }
            return canAddFeedBeanCache.canAddVideo;
        }
        return  false;
    }


    public static boolean isVipAndFirstShow(Context content){
        if(isVip(content)) {
            // Reads true until setVipFristShow has stored false.
            return FileUtil.loadBoolean(content, "follow_video", true);
        }
        return false;
    }

    public static void setVipFristShow(Context content, boolean show){
        // Stores false in every case, so isVipAndFirstShow returns false from then on.
        FileUtil.saveBoolean(content, "follow_video", false);
    }

    public static boolean isBlackFeeder(Context context){
        // Unlike isVip, this check skips the login and seller test and returns false when no bean
        // is available.
        if(canAddFeedBeanCache == null){
            canAddFeedBeanCache = getFollowUserConfig(context);;
        }
        return canAddFeedBeanCache != null? canAddFeedBeanCache.isBlackFeeder:false;
    }

    public static boolean canUploadVideo(Context context){
        if(canAddFeedBeanCache == null){
            canAddFeedBeanCache = getFollowUserConfig(context);
        }
        return canAddFeedBeanCache.canUploadVideo;
    }

    public static boolean isRealCertify(Context context){
        if(canAddFeedBeanCache == null){
            canAddFeedBeanCache = getFollowUserConfig(context);;
        }
        return canAddFeedBeanCache.realCertify;
    }

    public static String getRealCertifyUrl(Context context){
        if(canAddFeedBeanCache == null){
            canAddFeedBeanCache = getFollowUserConfig(context);
        }
        return canAddFeedBeanCache.realCertifyUrl;
    }

    private static void saveFollowUserConfig(Context context, CanAddFeedBean canAddFeedBean){
        FileUtil.saveString(context, "follow_user_config", FastJsonConverUtil.ObjectToJsonString(canAddFeedBean));
    }

    private static CanAddFeedBean getFollowUserConfig(Context context){
        String s = FileUtil.loadString(context, "follow_user_config");
        CanAddFeedBean canAddFeedBean ;
        // No saved config yet, so the bean starts from resetToDefault values.
        if (TextUtils.isEmpty(s)) {
            canAddFeedBean = new CanAddFeedBean();
            canAddFeedBean.resetToDefault();
        }else{
            canAddFeedBean = new CanAddFeedBean();
            try{
                // If parsing throws, the plain new bean created above is returned without
                // resetToDefault.
                canAddFeedBean  = FastJsonConverUtil.JsonToObject(s, CanAddFeedBean.class);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return canAddFeedBean;
    }
}
