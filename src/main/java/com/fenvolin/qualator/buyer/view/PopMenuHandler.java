/*
 * Handles pop-up menu clicks by opening the home page, the chat list or an online-service page,
 * logging a click event for each handled type. Each click first re-reads the online-service URL
 * from config into a shared field. The main-looper handler passed to the login check reads that
 * same field, so a request it makes uses the URL parsed most recently.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.popmenu.MenuClickHandler;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.route.WDBRoute;

import org.json.JSONObject;

public class PopMenuHandler implements MenuClickHandler {
    private String onlineServiceUrl;
    /**
     * Runs on the main looper; any message it gets opens the stored URL, or is consumed with no
     * action when the URL is empty.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (TextUtils.isEmpty(onlineServiceUrl)) {
                return true;
            }

            HybridClient.request(AppUtil.getAppContext(), onlineServiceUrl);
            return true;
        }
    });

    @Override
    public boolean onMenuClick(Context context, WDBPopMenuHelper.WDBMenu menu) {
        // A null menu or menu type reports the click as unhandled, letting the caller deal with
        // it.
        if (menu == null || menu.mMenuType == null) {
            return false;
        }
        String onlineServiceConfig = ConfigAgent.getConfigParams("onlineService");
        // Missing or malformed config, or a missing "url" key, is caught and leaves the previously
        // parsed URL in the field rather than clearing it.
        try {
            JSONObject onlineServiceJson = new JSONObject(onlineServiceConfig);
            onlineServiceUrl = onlineServiceJson.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (menu.mMenuType) {
            case MAIN:
                //首页
                WDBRoute.home(context, "follow");
                WDUT.commitClickEvent("menu_home");
                return true;
            case MSG:
                //消息
                Nav.from(context).toUri("weidianbuyer://wdb/chat_list_second");
                WDUT.commitClickEvent("menu_msg");
                return true;
            case FEEDBACK:
                //意见反馈
                if (AppUtil.checkLogin(AppUtil.getAppContext(), messageHandler)) {
                    // Returning here skips the click-event commit below, so feedback clicks with
                    // an empty URL are not logged.
                    if (TextUtils.isEmpty(onlineServiceUrl)) {
                        return true;
                    }
                    HybridClient.request(AppUtil.getAppContext(), onlineServiceUrl);
                }
                WDUT.commitClickEvent("menu_yjfk");
                return true;
            // Any other menu type is left unhandled.
            default:
                return false;

        }
    }
}
