/*
 * Shows a dialog holding an InvoiceWebView that loads the URL stored under the pay config key
 * InvoiceH5Url. The dialog closes on a background tap or the close button, and its finish and
 * start overrides report to ActivityStore.
 */
package com.jalnelix.transaction.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.widget.InvoiceWebView;
import com.vidan.android.navtomain.ActivityStore;

public class InvoiceDialogActivity extends BaseDialogActivity {
    private static final String TAG = "InvoiceDialogActivity";


    private InvoiceWebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_invoice_dialog);
        initViews();

        // The URL comes from pay config at each creation and is loaded as it is returned.
        String url =  ConfigUtil.getConfigPay("InvoiceH5Url");

        webView.loadUrl(url);


    }

    private void initViews() {
        webView = findViewById(R.id.webview);
        // Tapping the content root or the close button only finishes the activity; no result is
        // set.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.discount_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    /**
     * Starts the dialog without a request code, so nothing is returned to the caller.
     */
    public static void startDiscountDialogActivity(Activity activity) {
        Intent discountIntent = new Intent(activity, InvoiceDialogActivity.class);
        activity.startActivity(discountIntent);


    }

    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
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
        // Records with ActivityStore before calling super, unlike the two overrides above.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
