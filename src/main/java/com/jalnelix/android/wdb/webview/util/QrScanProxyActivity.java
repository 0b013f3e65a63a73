package com.jalnelix.android.wdb.webview.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnelix.android.wdb.route.WDBRoute;

/**
 * A page without a view of its own: opens the scan page for its result, hands the text to
 * QRCodeUtils' pending listener and closes.
 */
public class QrScanProxyActivity extends Activity {
    private static final int REQUEST_SCAN = 5002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && !WDBRoute.qrCode(this, REQUEST_SCAN)) {
            QRCodeUtils.finishScan(null);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN) {
            String result = resultCode == RESULT_OK && data != null ? data.getStringExtra("qr_code_result") : null;
            QRCodeUtils.finishScan(result);
            finish();
        }
    }
}
