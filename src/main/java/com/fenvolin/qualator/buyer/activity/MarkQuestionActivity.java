/*
 * Shows a dialog-styled screen with the text passed in the "des" extra, and closes when the user
 * taps outside the dialog or its cancel button.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.swipeback.util.SwipeBackUtil;

public class MarkQuestionActivity extends DefaultActivity implements View.OnClickListener {

    private TextView questionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackUtil.init(this, null);
        setContentView(R.layout.wdb_mark_question_dialog);
        questionView = findViewById(R.id.question);
        findViewById(R.id.rootview).setOnClickListener(this);
        findViewById(R.id.wdb_cancel).setOnClickListener(this);
        // Giving the dialog body a listener makes it consume its own taps, which match no case, so
        // touches on the dialog do not reach the root and close it.
        findViewById(R.id.dialog).setOnClickListener(this);
        showDescription();
    }

    private void showDescription() {
        String description = getIntent().getStringExtra("des");
        // If the extra is missing or empty, the layout's own text stays.
        if (!TextUtils.isEmpty(description)) {
            questionView.setText(description);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rootview:
            case R.id.wdb_cancel:
                finish();
                break;
        }
    }
}
