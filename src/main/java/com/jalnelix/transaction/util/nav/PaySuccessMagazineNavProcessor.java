package com.jalnelix.transaction.util.nav;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;

import java.net.URLDecoder;

/**
 * 处理从支付成功页跳转到杂志推荐页面
 */
public class PaySuccessMagazineNavProcessor implements Nav.NavPreprocessor {

    @Override
    public boolean beforeNavTo(Intent intent) {
        Uri uri = intent.getData();

        if(uri == null){
            return false;
        }

        String host = uri.getHost();

        if (TextUtils.isEmpty(host)) {
            return false;
        }

        String uriString = uri.toString();

        if(uriString.startsWith("marketbuyer://trade/pay_success")){
            try {
                String orders = uri.getQueryParameter("orders");
                // Without an orders parameter the intent continues unchanged.
                if(orders == null) return true;
                else {
                    orders = URLDecoder.decode(orders, "UTF-8");
                    Uri ordersUri = Uri.parse(orders);
                    String param = ordersUri.getQueryParameter("");
                    // 参数为空则不处理
                    if (TextUtils.isEmpty(param)) return true;

                    // buildUpon keeps the scheme, host and query and swaps only the path.
                    Uri.Builder magazineUriBuild = uri.buildUpon();
                    magazineUriBuild.encodedPath("pay_mag_success");
                    intent.setData(magazineUriBuild.build());
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        // 处理 pay-result/paySuccess.php
        String path = uri.getPath();

        if(!TextUtils.isEmpty(path) && path.endsWith("pay-result/paySuccess.php") && host.endsWith("shop.example")){
            try {
                String param = uri.getQueryParameter("");
                // 参数为空则不处理
                if(TextUtils.isEmpty(param)) return true;

                Uri.Builder magazineUriBuild = new Uri.Builder().scheme("marketbuyer").authority("trade").encodedPath("pay_mag_success");
                // The whole original URL becomes the orders parameter, encoded by
                // appendQueryParameter. Any exception is swallowed and leaves the intent
                // unchanged.
                intent.setData(magazineUriBuild.appendQueryParameter("orders", uriString).build());
            } catch (Exception ignored) {
            }
        }
        return true;

    }
}
