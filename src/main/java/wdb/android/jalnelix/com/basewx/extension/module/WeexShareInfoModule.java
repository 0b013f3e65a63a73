/*
 * Passes share details (title, description, image URL, jump URL) from a Weex page to its host
 * activity. setInfo and setupInfo build the same UrlShareInfo from a string map and differ only in
 * the interface they target. When the instance context does not implement that interface, the
 * application's top activity is tried instead. A null or empty map sends null to the receiver.
 */
package wdb.android.jalnelix.com.basewx.extension.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.io.Serializable;
import java.util.HashMap;

public class WeexShareInfoModule extends WXModule {
    
    @Deprecated
    @JSMethod(uiThread = true)
    public void setInfo(HashMap<String, String> closePageInfo) {
        UrlShareInfo urlShareInfo = null;
        // An empty map yields null rather than an object of null fields. Missing keys leave their
        // fields null.
        if (closePageInfo != null && closePageInfo.size() > 0) {
            urlShareInfo = new UrlShareInfo();
            urlShareInfo.title = closePageInfo.get("title");
            urlShareInfo.description = closePageInfo.get("description");
            urlShareInfo.imageUrl = closePageInfo.get("imageUrl");
            urlShareInfo.jumpUrl = closePageInfo.get("jumpUrl");
        }
        Context context = mWXSDKInstance.getContext();
        if (context instanceof WeexUrlShareEvent) {
            ((WeexUrlShareEvent) context).setInfo(urlShareInfo);
        } else {
            // Fallback: the top activity tracked by KDApplication, used only if it implements the
            // interface. Otherwise the info is dropped.
            Application application = Globals.getApplication();
            if (application instanceof KDApplication) {
                KDApplication fenvolinApplication = (KDApplication) application;
                Activity topActivity = fenvolinApplication.getTopicActivity();
                if (topActivity != null && topActivity instanceof WeexUrlShareEvent) {
                    ((WeexUrlShareEvent) topActivity).setInfo(urlShareInfo);
                }
            }
        }
    }
    
    /**
     * Same as setInfo, but delivered only to WeexUrlShareUpEvent implementers, so hosts that
     * implement just the deprecated interface receive nothing.
     */
    @JSMethod(uiThread = true)
    public void setupInfo(HashMap<String, String> urlShareInfo) {
        UrlShareInfo shareInfo = null;
        if (urlShareInfo != null && urlShareInfo.size() > 0) {
            shareInfo = new UrlShareInfo();
            shareInfo.title = urlShareInfo.get("title");
            shareInfo.description = urlShareInfo.get("description");
            shareInfo.imageUrl = urlShareInfo.get("imageUrl");
            shareInfo.jumpUrl = urlShareInfo.get("jumpUrl");
        }
        Context context = mWXSDKInstance.getContext();
        if (context instanceof WeexUrlShareUpEvent) {
            ((WeexUrlShareUpEvent) context).setInfo(shareInfo);
        } else {
            Application application = Globals.getApplication();
            if (application instanceof KDApplication) {
                KDApplication fenvolinApplication = (KDApplication) application;
                Activity topActivity = fenvolinApplication.getTopicActivity();
                if (topActivity != null && topActivity instanceof WeexUrlShareUpEvent) {
                    ((WeexUrlShareUpEvent) topActivity).setInfo(shareInfo);
                }
            }
        }
    }
    
    /**
     * A plain holder whose fields are copied directly from the map values.
     */
    public static class UrlShareInfo implements Serializable {
        public String title;
        public String description;
        public String imageUrl;
        public String jumpUrl;
    }
    
    @Deprecated
    public interface WeexUrlShareEvent {
        void setInfo(UrlShareInfo info);
    }
    
    public interface WeexUrlShareUpEvent {
        void setInfo(UrlShareInfo info);
    }
}
