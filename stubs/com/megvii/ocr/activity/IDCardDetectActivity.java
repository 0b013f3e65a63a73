// Stand-in for the ID-card OCR SDK's scan screen: the OCR engine is not rebuilt, so the scan ends cancelled.
package com.megvii.ocr.activity;

import android.app.Activity;
import android.os.Bundle;

public class IDCardDetectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
