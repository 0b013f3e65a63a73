/*
 * Dialog-styled activity that loads the page whose URL arrives in the URL_KEY extra into a
 * WebView. It closes through its close button or a tap on the content root. finish and the three
 * start-activity overrides each call ActivityStore, on finishing and around launching another
 * activity.
 */
package com.jalnelix.transaction.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.vidan.android.navtomain.ActivityStore;

/**
 * 运费险规则
 */

public class ExpressInsuranceDialogActivity extends BaseDialogActivity {
    /**
     * Intent extra key holding the page URL read in onCreate.
     */
    public static final String URL_KEY = "url";

    private ImageView closeButton;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_dialog_express_insurance);
        webView = findViewById(R.id.webview);
        closeButton = findViewById(R.id.close_btn);
        // A tap on the content root, outside views that consume the touch, closes the activity
        // just as the close button does.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView.loadUrl(getIntent().getStringExtra(URL_KEY));
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy and the reference cleared, so nothing
        // uses it after teardown.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    public void finish() {
        // ActivityStore is told before super.finish, while the activity is still in its task.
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
        // Here the record is made before the super call, unlike the other two launch overrides,
        // which record afterwards.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
