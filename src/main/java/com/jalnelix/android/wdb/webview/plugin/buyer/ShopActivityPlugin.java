/*
 * Opens a shop-activity share screen from the page's "callActivityShare" call. The four string
 * fields are copied into a ShopActivityBean, which is handed to ShopActivityShareWrapActivity
 * through a static setter before that activity is started, so it can read the bean. The callback
 * is never answered, and the module name "ShopActivityShare" differs from the other plugins here.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer;

import android.content.Context;
import android.content.Intent;

import com.fenvolin.qualator.buyer.model.shop.ShopActivityBean;
import com.jalnelix.android.wdb.webview.dialog.ShopActivityShareWrapActivity;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@JSBridgeInject
public class ShopActivityPlugin extends AbsPlugin {

    public ShopActivityPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifers = new ArrayList();
        identifers.add("callActivityShare");
        return identifers;
    }

    @Override
    public void handle(String action, JSONObject jsonObject, ICallback iCallback) {
        final ShopActivityBean activityBean = new ShopActivityBean();
        // get throws on the first missing key, leaving that field and later ones unset, and the
        // screen still opens; non-string values keep their JSON text, so 5 becomes "5".
        try {
            activityBean.bgImgUrl = jsonObject.get("bgImgUrl").toString();
            activityBean.shopLogo = jsonObject.get("shopLogo").toString();
            activityBean.shopName = jsonObject.get("shopName").toString();
            activityBean.shopUrl = jsonObject.get("shopUrl").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ShopActivityShareWrapActivity.setShopActivityBean(activityBean);
        Intent intent = new Intent(getActivity(), ShopActivityShareWrapActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public String module() {
        return "ShopActivityShare";
    }
}
