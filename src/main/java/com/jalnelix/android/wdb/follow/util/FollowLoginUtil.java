/*
 * Lazy singleton that keeps the login state in a LiveData and asks FollowUserConfigManaer to
 * refresh the user config when the app starts, when it goes to the background and on login.
 */
package com.jalnelix.android.wdb.follow.util;

import androidx.lifecycle.MutableLiveData;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;

/**
 * 登录类
 *
 */
public class FollowLoginUtil {

    private static FollowLoginUtil instance;
    /**
     * Holds no value until onLogin or onLogoOut runs; LiveData.setValue must be called on the main
     * thread.
     */
    private MutableLiveData<Boolean> isLogin;

    private FollowLoginUtil() {
        init();
    }

    public static FollowLoginUtil getInstance() {
        if (instance == null) {
            synchronized (FollowLoginUtil.class) {
                instance = new FollowLoginUtil();
            }
        }
        return instance;
    }

    public void onAppStart() {
        FollowUserConfigManaer.checkVipAndBlack(AppUtil.getAppContext());
        // Each app start resets the stored "video_4g_toast" flag to false.
        FileUtil.saveBoolean(AppUtil.getAppContext(), "video_4g_toast", false);
    }

    public void onAppToBackstage() {
        FollowUserConfigManaer.checkVipAndBlack(AppUtil.getAppContext());
    }

    public void onLogin() {
        isLogin.setValue(true);
        FollowUserConfigManaer.checkVipAndBlack(AppUtil.getAppContext());
    }

    public void onLogoOut() {
        isLogin.setValue(false);
    }

    private void init() {
        isLogin = new MutableLiveData<>();
    }

    /**
     * Returns the same LiveData every time, so observers see each later login or logout change.
     */
    public MutableLiveData<Boolean> getIsLoginObserverAble() {
        return isLogin;
    }
}
