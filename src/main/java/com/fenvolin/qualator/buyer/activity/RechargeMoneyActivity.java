/*
 * Shows an ad-fee prompt and, on confirm, opens the passed url as a static H5 page; tapping the
 * backdrop or cancel only closes the screen.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.qualator.android.lib.navcpt.NavAuth;

@NavAuth
public class RechargeMoneyActivity extends DefaultActivity implements View.OnClickListener {
    /**
     * Fee shown when the launch intent carries no ad_cost extra.
     */
    private String adCost="1";
    private String url;
    private TextView adCostView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_recharge_money);
        String cost = getIntent().getStringExtra("ad_cost");
        if (cost != null) {
            adCost = cost;
        }
        url = getIntent().getStringExtra("url");
        adCostView = findViewById(R.id.ad_cost);
        adCostView.setText("广告费用  ¥" + adCost);

        findViewById(R.id.rootview).setOnClickListener(this);
        findViewById(R.id.wdb_cancel).setOnClickListener(this);
        findViewById(R.id.recharge_btn).setOnClickListener(this);
        // The dialog body gets a listener as well, so taps on it are taken by that view, match no
        // case below, and do not reach the rootview case that closes the screen.
        findViewById(R.id.dialog).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.rootview:
            case R.id.wdb_cancel:
                finish();
                break;
            case R.id.recharge_btn:
                // Without a url the confirm button only closes the screen.
                if (!TextUtils.isEmpty(url)) {
                    HybridClient.toStaticH5(this,url);
                }
                finish();
                break;
        }

    }

}
