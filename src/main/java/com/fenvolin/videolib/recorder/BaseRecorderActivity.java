package com.fenvolin.videolib.recorder;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The video library's pages: a progress dialog whose text the page sets while it cuts or uploads.
 */
public class BaseRecorderActivity extends AppCompatActivity {

    private Dialog progressDialog;

    protected TextView showProgressDialog() {
        closeProgressDialog();
        TextView text = new TextView(this);
        text.setTextColor(Color.BLACK);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        progressDialog = new Dialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setContentView(text);
        progressDialog.show();
        return text;
    }

    protected void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    protected void onDestroy() {
        closeProgressDialog();
        super.onDestroy();
    }
}
