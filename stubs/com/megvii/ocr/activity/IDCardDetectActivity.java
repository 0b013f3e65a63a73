// Stand-in for the ID-card scanning page of the Megvii OCR SDK (a camera device SDK, not served): no scanner here, so it returns cancelled with a code and message.
package com.megvii.ocr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IDCardDetectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("code", 4000);
        data.putExtra("message", "ID card scanner not available");
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
