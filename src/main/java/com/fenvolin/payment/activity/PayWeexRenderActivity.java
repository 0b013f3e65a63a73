/*
 * Sets up a back button and then, on every launch, falls back to the H5 cashier by starting
 * H5PaymentActivity with values copied from its own extras. The H5 screen's result is tagged with
 * type "h5" and handed back as this activity's result. Backing out instead returns a WDPayResult
 * with code 20001 under the "result" key.
 */
package com.fenvolin.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.R;
import com.fenvolin.payment.api.WDPayResult;
import com.fenvolin.payment.model.GlobalInfo;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.PayIntents;

public class PayWeexRenderActivity extends AppCompatActivity {
    public static final String WEEX_ACTION = "com.fenvolin.payment.activity.PayWeexRenderActivity";

    private Logger logger = LoggerFactory.getLogger("PayWeexRenderActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_weex_render);
        findViewById(R.id.pay_btn_back).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                // The on-screen back button and the hardware back key both end the flow with this
                // same result code.
                exitPayWithResult(new WDPayResult(PayWeexRenderActivity.this, 20001));
            }
        });
        // Called unconditionally, so whenever the launch intent carries extras the H5 page is
        // started straight away.
        this.degradeToH5();


    }

    private void degradeToH5() {
        logger.e("页面出错，降级到H5");
        // Without extras there is no URL or credentials to pass on, so nothing is started and this
        // activity stays open on its own layout.
        if (getIntent() != null && getIntent().getExtras() != null){
            // GlobalInfo.env is set to 1 before the H5 screen starts, so that value is already in
            // place when it runs.
            GlobalInfo.env = 1;

            Intent intent = PayIntents.createIntent(this, "com.fenvolin.payment.ACTION_H5", H5PaymentActivity.class);
            intent.putExtra("title", "收银台");
            intent.putExtra("service_type", 2);
            // Each value is read from this activity's extras by key and copied under the same key;
            // "isFromWeexDegrade" marks the intent as coming from this fallback path.
            intent.putExtra("url", BundleUtils.getString(getIntent().getExtras(),"url"));
            intent.putExtra("isGetRequesst", true);
            intent.putExtra("buyerId", BundleUtils.getString(getIntent().getExtras(), "buyerId"));
            intent.putExtra("uss", BundleUtils.getString(getIntent().getExtras(), "uss"));
            intent.putExtra("token", BundleUtils.getString(getIntent().getExtras(), "token"));
            intent.putExtra("isFromWeexDegrade", true);
            // Request code 10003 is the one onActivityResult matches to finish with the H5 result.
            startActivityForResult(intent, 10003);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10003){
            if (data != null){
                // The H5 result intent is marked with type "h5"; a null intent is still passed up
                // as RESULT_OK with no data.
                data.putExtra("type","h5");
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //返回键
                exitPayWithResult(new WDPayResult(PayWeexRenderActivity.this, 20001));
                break;

        }
        // The key event still goes to the superclass after exitPayWithResult has already called
        // finish.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Puts the WDPayResult into a new intent under "result", reports RESULT_OK and closes. Both
     * the back and the H5 outcomes report RESULT_OK, so callers must read the extras to tell them
     * apart.
     */
    public void exitPayWithResult(WDPayResult resultInfo){
        Intent intent=new Intent();
        intent.putExtra("result", resultInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
