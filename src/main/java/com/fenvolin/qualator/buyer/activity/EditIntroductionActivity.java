/*
 * Edits the user's personal signature, capped at MAX_LENGTH characters. The starting text comes
 * from the "introduction" intent extra, cut to the cap. A TextWatcher trims anything longer and
 * refreshes the counter. Save trims whitespace, refuses empty text and sends the text through
 * WdLogin's updateUserBio. The update listener posts 0 or 1 to resultHandler, and message 0
 * returns the saved text to the caller with RESULT_OK. onResume focuses the field and opens the
 * soft keyboard after a 500 ms delay.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.login.WdLogin;

public class EditIntroductionActivity extends DefaultActivity implements View.OnClickListener {
    private final static int MAX_LENGTH = 40;
    private CommonTitlebar titleBar;
    private EditText introEdit;
    private TextView wordCountView;
    private LoadingInfoView loadingView;
    private TextView saveView;

    /**
     * Holds the starting text, and then the trimmed text being saved. The result extra carries
     * this field's value.
     */
    private String introduction;
    /**
     * Built in onCreate, so it is bound to the main thread's looper, and the update listener's
     * outcome is handled on the main thread.
     */
    private Handler resultHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_my_add_person_introduction);
        titleBar = findView(R.id.titlebar);
        introEdit = findViewById(R.id.et_introduction);
        wordCountView = findViewById(R.id.word_length);
        loadingView = findView(R.id.loadinginfoview);
        saveView = findView(R.id.save);
        saveView.setOnClickListener(this);

        findViewById(R.id.cancel).setOnClickListener(this);
        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cursor position is captured before the cut so it can be clamped afterwards.
                // Example: pasting at the end to reach 45 characters trims to 40 and moves the
                // cursor from 45 to 40. setText re-fires this watcher with 40 characters, which is
                // not trimmed again.
                int selectionEnd = introEdit.getSelectionEnd();
                if (s.length() > MAX_LENGTH) {
                    s.delete(MAX_LENGTH, s.length());
                    introEdit.setText(s);
                    introEdit.setSelection(Math.min(selectionEnd, MAX_LENGTH));
                }
                // The count is taken after trimming, so this call passes at most MAX_LENGTH.
                updateWordCount(s.length());
            }
        });
        introduction = getIntent().getStringExtra("introduction");
        if (!TextUtils.isEmpty(introduction)) {
            if (introduction.length() > MAX_LENGTH)
                introduction = introduction.substring(0, MAX_LENGTH);
            introEdit.setText(introduction);
            introEdit.setSelection(introduction.length());
        } else {
            // A missing or empty extra becomes "", so the field is never null.
            introduction = "";
        }
        titleBar.setTitle("个人签名");

        resultHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 0 means the server accepted the text. Any other value only shows the failure
                // toast, and the screen stays open.
                if (msg.what == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("introduction", introduction);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastManager.appDefaultToast(EditIntroductionActivity.this, "保存个性签名失败，服务端数据未更新，请稍后再试!");
                }
                return false;
            }
        });

        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                introEdit.setFocusableInTouchMode(true);
                introEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) EditIntroductionActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(introEdit, 0);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.save) {
            // The loading view is shown before validation and hidden again when the text is empty.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
            introduction = introEdit.getText().toString().trim();
            if (TextUtils.isEmpty(introduction)) {
                loadingView.setVisibility(View.GONE);
                ToastManager.appDefaultToast(this, "个性签名不能为空");
            } else {
                // Save stays unclickable until one of the two listener callbacks re-enables it, so
                // only one update runs at a time.
                saveView.setClickable(false);
                WdLogin.getInstance().updateUserBio(introduction).doUpdate(new WdLogin.OnUpdateUserInfoListener() {
                    @Override
                    public void onUpdateFinish(boolean success) {
                        loadingView.setVisibility(View.GONE);
                        saveView.setClickable(true);
                        if (success) {
                            resultHandler.sendEmptyMessage(0);
                        } else {
                            resultHandler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onUpdateFail(ACException e) {
                        loadingView.setVisibility(View.GONE);
                        saveView.setClickable(true);
                        if (TextUtils.isEmpty(e.getDescription())) {
                            ToastManager.appDefaultToast(EditIntroductionActivity.this, "保存个性签名失败，服务端数据未更新，请稍后再试!");
                        } else {
                            ToastManager.appDefaultToast(EditIntroductionActivity.this, e.getDescription());
                        }
                    }
                });
            }
        } else if (id == R.id.cancel) {
            finish();
        }
    }


    private String getUserId2() {
        String userId = WdLogin.getInstance().getUserId();
        return userId == null ? "" : userId;
    }

    /**
     * Shows the count in red above MAX_LENGTH and grey otherwise.
     */
    private void updateWordCount(int size) {
        wordCountView.setText(String.format("%s", size));
        if (size > MAX_LENGTH) {
            wordCountView.setTextColor(Color.parseColor("#FF3F4F"));
        } else {
            wordCountView.setTextColor(Color.parseColor("#CBCDD3"));
        }
    }

}
