/*
 * Deprecated bottom dialog that shows the credit description layout; its close text dismisses it
 * while it is showing.
 */
package com.jalnelix.android.wdb.search.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalnelix.android.wdb.search.R;

@Deprecated
public class CreditDescDialog extends BottomPopDialog {
    public CreditDescDialog(Context context) {
        super(context, R.layout.wdb_search_view_pop_credit_des);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The close listener is bound after this call, so it finds the view in the content set
        // here.
        setContentView(R.layout.wdb_search_view_pop_credit_des);
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }
}
