/*
 * Shows a real-name verification notice with two buttons: cancel just closes the page, while
 * confirm opens the jumpUrl parameter inside the app's webview deep link and then closes.
 * ActivityStore is notified when the page finishes and whenever it launches another activity.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.vidan.android.navtomain.ActivityStore;

import java.net.URLEncoder;

/**
 * 实名认证提示页
 */
public class RealCertifyActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_activity_real_certify);
        showCertifyTip();
    }

    private void showCertifyTip() {
        TextView mTxtTip = findViewById(R.id.txt_content);
        mTxtTip.setText("根据最新《网络安全法》要求，当前操作需要进行实名认证");
    }

    /**
     * Dispatches on the clicked view's id; ids other than the two buttons do nothing.
     */
    public void onClick(View view){
        int id=view.getId();
        if(id==R.id.cancel_button){
            finish();
        }else if(id==R.id.ok_button){
            // jumpUrl comes from mParams and is URL-encoded so it stays one query value; a missing
            // url makes encode throw, which is logged, and the page still finishes.
            String url = mParams.get("jumpUrl");
            try{
                String destURL = "weidianbuyer://wdb/webview?url=" + URLEncoder.encode(url, "UTF-8");
                Nav.from(this).toUri(destURL);
            }catch(Exception e){
                LogUtil.getLogger().w(e.getMessage(), e);
            }

            finish();
        }

    }

    /**
     * Here ActivityStore is told before super.finish, unlike the launch overrides below.
     */
    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options){
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
