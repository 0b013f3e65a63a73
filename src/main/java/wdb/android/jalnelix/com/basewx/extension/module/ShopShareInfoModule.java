/*
 * Passes shop sharing details from a Weex page to a native screen implementing
 * WeexShopShareInfoEvent. setInfo turns the string map into a ShopShareInfo. It then delivers that
 * to the instance's context if the context implements the interface, otherwise to the top activity
 * reported by a KDApplication.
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

public class ShopShareInfoModule extends WXModule {

    public interface WeexShopShareInfoEvent {
        void setInfo(ShopShareInfo info);
    }

    /**
     * Serializable holder of plain strings; any field may be null.
     */
    public static class ShopShareInfo implements Serializable {
        public String itemPic;
        public String shopShareUrl;
        public String shopName;
        public String shopDescription;
        public String shopLogo;
        public String bannerImg;
    }

    @JSMethod(uiThread = true)
    public void setInfo(HashMap<String, String> shareInfo) {
        // A null or empty map delivers null, and missing keys leave the matching field null.
        ShopShareInfo shopShareInfo = null;
        if (shareInfo != null && shareInfo.size() > 0) {
            shopShareInfo = new ShopShareInfo();
            shopShareInfo.itemPic = shareInfo.get("itemPic");
            shopShareInfo.shopShareUrl = shareInfo.get("shopShareUrl");
            shopShareInfo.shopName = shareInfo.get("shopName");
            shopShareInfo.shopDescription = shareInfo.get("shopDescription");
            shopShareInfo.itemPic = shareInfo.get("itemPic");
            shopShareInfo.shopLogo = shareInfo.get("shopLogo");
            shopShareInfo.bannerImg = shareInfo.get("bannerImg");
        }
        Context context = mWXSDKInstance.getContext();
        if (context instanceof WeexShopShareInfoEvent) {
            ((WeexShopShareInfoEvent) context).setInfo(shopShareInfo);
        } else {
            // Fallback for a context that is not a host, e.g. an application context. Nothing is
            // delivered unless the application is a KDApplication and its top activity implements
            // the interface.
            Application application = Globals.getApplication();
            if (application instanceof KDApplication ) {
                Activity activity = ((KDApplication) application).getTopicActivity();
                if (activity != null && activity instanceof WeexShopShareInfoEvent) {
                    ((WeexShopShareInfoEvent) activity).setInfo(shopShareInfo);
                }
            }
        }
    }

}
