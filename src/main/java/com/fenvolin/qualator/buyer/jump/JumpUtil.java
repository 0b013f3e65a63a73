/*
 * Turns a URL with query parameters into a JumpEntityInfo and runs the matching entity's jump.
 * Caller-supplied parameters override URL ones. Without a "type" parameter it only brings the app
 * forward, and it reports through its boolean whether the URL was handled.
 */
package com.fenvolin.qualator.buyer.jump;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.activity.SplashActivity;
import com.fenvolin.qualator.buyer.activity.WebJumpActivity;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import java.lang.ref.WeakReference;

public class JumpUtil {

    private static final Logger logger = LogUtil.getLogger();

    /**
     * Returns true once an entity's jump has been started and false on any thrown exception. A
     * non-numeric type or an empty launched-activity list, which throws at get(0), counts as such
     * an exception.
     */
    public static boolean isJumpToApp(Context context, String url, int jumpType, Bundle activateParam) {
        try {
            Bundle param = AppUtil.parseParamsFromUrlToBundle(url);
            if (activateParam != null) {
                // putAll overwrites keys of the same name, so activateParam values win over those
                // parsed from the URL.
                param.putAll(activateParam);
            }

            String typeStr = param.getString("type");
            String value = param.getString("id");
            String name = param.getString("name");
            String title = param.getString("title");
            String subId = param.getString("subid");
            String linkUrl = param.getString("url");
            String levelStr = param.getString("level");

            KDApplication app = (KDApplication) Globals.getApplication();
            Activity currentActivity = app.getTopicActivity();
            // The first launched activity is read through a WeakReference and may be null if it
            // was collected.
            Activity rootActivity = (Activity) ((WeakReference) app.getLaunchedActivityList().get(0)).get();

            //激活主界面
            if (TextUtils.isEmpty(typeStr)) {
                logger.e("failed to jump, the parameter 'type' is required!");

                //如果在后台并且不在主界面，则把主界面激活
                if (app.getLaunchedActivityCount() == 2
                        && currentActivity != null
                        && currentActivity.getComponentName().getShortClassName().indexOf(WebJumpActivity.class.getSimpleName()) >= 0
                        && rootActivity != null
                        && rootActivity.toString().indexOf(SplashActivity.class.getSimpleName()) >= 0) {
                    if (AppUtil.activateApp(context, MainTabsActivity.class)) {
                        return true;
                    }
                } else if(AppUtil.activateApp(context, SplashActivity.class)){
                    return true;
                }

                return false;
            }

            // Empty or missing strings become "", so subclasses never see null for these fields;
            // subId is left as parsed and may be null.
            title = TextUtils.isEmpty(title) ? "" : title;
            value = TextUtils.isEmpty(value) ? "" : value;
            name = TextUtils.isEmpty(name) ? "" : name;
            linkUrl = TextUtils.isEmpty(linkUrl) ? "" : linkUrl;
            levelStr = TextUtils.isEmpty(levelStr) ? "" : levelStr;

            JumpEntityInfo jumpEntityInfo = new JumpEntityInfo();
            jumpEntityInfo.value = value;
            // Example: "?type=7&url=x" has no id, so value becomes "x" and type 7 leads to
            // WebViewJumpEntity.
            if(TextUtils.isEmpty(value) && !TextUtils.isEmpty(linkUrl)){
                jumpEntityInfo.value = linkUrl;
            }
            jumpEntityInfo.name = name;
            jumpEntityInfo.jumpType = Integer.parseInt(typeStr);
            jumpEntityInfo.title = title;
            jumpEntityInfo.subId = subId;
            // The full merged parameter bundle becomes the extras, which subclasses forward as
            // intent extras.
            jumpEntityInfo.extras = param;
            jumpEntityInfo.level = levelStr;

            Log.e("jumpType....", jumpEntityInfo.jumpType+"");

            AbsJumpEntity jumpEntity = JumpEntityFactory.createJumpEntity(context, jumpEntityInfo);
            if (jumpEntity != null) {
                jumpEntity.jump(jumpType);
            }

            // True is returned even if the launch inside jump() failed, because jump() logs its
            // own exceptions.
            return true;

        } catch (Exception e) {
            logger.e(e.getMessage());
        }

        return false;
    }
}
