/*
 * Dialog in the wdb_search_Transparent_Dialog style that makes its loading view visible and starts
 * it when showLoadingDialog is called.
 */
package com.jalnelix.android.wdb.search.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.search.R;

public class LoadingDialog2 extends Dialog {
    private LoadingInfoView loadingView;

    public LoadingDialog2(Context context) {
        super(context, R.style.wdb_search_Transparent_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_search_process_new);
        loadingView = findViewById(R.id.load_parent);
    }

    public void showLoadingDialog() {
        try {
            // show runs onCreate on first display, so it must come before loadingView is used,
            // since that field is null until then; any exception is only printed.
            super.show();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
