package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnelix.android.wdb.business.tool.BuyerNFCUtil;
import com.jalnelix.android.wdb.business.tool.WDNFCData;

import java.util.List;

/**
 * Entry for a touched NFC tag: reads the tag's first record that carries a value and opens it
 * through SplashActivity as an outer link, as WDInitActivity does for links; then closes.
 */
public class WDNfcActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri data = intent == null ? null : intent.getData();
        if (intent != null) {
            List<WDNFCData> records = BuyerNFCUtil.Reader.INSTANCE.readNfcData(intent);
            for (WDNFCData record : records) {
                if (!TextUtils.isEmpty(record.getValue())) {
                    data = Uri.parse(record.getValue());
                    break;
                }
            }
        }
        Intent splash = new Intent(this, SplashActivity.class);
        splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (data != null) {
            splash.addCategory("category_outer_chain");
            splash.setData(data);
        }
        startActivity(splash);
        finish();
        overridePendingTransition(0, 0);
    }
}
