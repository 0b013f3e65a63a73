/*
 * Shows a title-less page with a finish button that closes it and a help link that opens the
 * expert help URL through LinkNavigator; slide-back is turned off.
 */
package com.jalnelix.expcommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.navigation.LinkNavigator;
import com.jalnelix.expcommunity.utils.KeyboardUtils;

public class ExpertDialogActivity extends BaseActivity {
    private TextView helpUrlView;
    private TextView finishButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the window feature request
        // fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wd_lib_exp_hot_recommend_exp_daren_view);
        putSpmIntoIntent();
        bindListeners();
    }

    /**
     * Despite its name, this only looks up the two views, and it must run before bindListeners
     * uses them.
     */
    private void putSpmIntoIntent() {
        finishButton = findViewById(R.id.hot_recommend_expert_finish);
        helpUrlView = findViewById(R.id.hot_recommend_expert_help_url);
    }

    private void bindListeners() {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        helpUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkNavigator.open(ExpertDialogActivity.this, KeyboardUtils.HelpUrls.EXPERT_HELP_URL);
            }
        });
    }
    @Override
    public boolean supportSlideBack() {
        return false;
    }
}
