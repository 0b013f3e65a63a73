/*
 * Sends the internal wdb order_list route to a web order list instead of the native one when the
 * type is 5, or when the remote order config does not set isNative to 1. Any other host or path,
 * and any failure reading the config, lets navigation continue with true, while an empty URI gives
 * false.
 */
package com.jalnelix.android.wdb.route.processor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.jalnelix.android.wdb.route.WDBRoute;

public class OrderListPreprocessor implements Nav.NavPreprocessor {

    @Override
    public boolean beforeNavTo(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return false;
        }

        String host = uri.getHost();

        if (!"wdb".equals(host)) {
            return true;
        }

        String path = uri.getPath();
        if ("/order_list".equals(path)) {

            String type = uri.getQueryParameter("type");
            if (TextUtils.isEmpty(type)) {
                // A missing type defaults to 0, so the web URL always carries a type.
                type = "0";
            }

            return isJumpH5(type, intent);
        }

        return true;
    }


    /**
     * @param type   路由参数：type
     * @param intent 入参
     * @return true表示后续路由支持执行，即打开订单列表。false表示原地销毁，跳转到h5地址
     */
    private boolean isJumpH5(String type, Intent intent) {
        // Type 5 always opens the web page, without consulting the config.
        if ("5".equals(type)) {
            String url = "https://i.qualator.com/order/list.php?appid=com.fenvolin.qualator.buyer&type=" + type + "&forcelogin=true";
            WDBRoute.webviewPost(Globals.getApplication(), url, null, null, intent.getExtras());
            return false;
        }

        // A missing config or key throws and is swallowed, so the native list opens.
        try {
            //JSON数据格式{"isNative": 1}
            // isNative不为1时跳转到h5
            if (ConfigUtil.getConfig("orderConf4Android").getInt("isNative") != 1) {
                String url = "https://i.qualator.com/order/list.php?appid=com.fenvolin.qualator.buyer&type=" + type + "&forcelogin=true";
                WDBRoute.webviewPost(Globals.getApplication(), url, null, null, intent.getExtras());
                return false;
            }
        } catch (Exception ignored) {
        }
        return true;
    }

}
