/*
 * Lets the user edit a bio of at most 40 characters, saves it through WdLogin, and returns the
 * saved text to the caller. The first text comes from the "signature" intent extra. A TextWatcher
 * caps typed or pasted text at the limit and keeps the counter current, and onResume opens the
 * keyboard after a short delay. Saving runs asynchronously: the listener passes the outcome to a
 * Handler made in onCreate, where message 0 sets RESULT_OK with a "signature" extra and finishes,
 * and any other message shows a failure toast. The signature field links the text that is saved to
 * the text that is returned.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.app.Activity;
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

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;

/**
 * 登录个性签名编辑界面
 */

public class EditIntroductionActivity extends DefaultActivity implements View.OnClickListener {
    /**
     * Counted in Java chars (UTF-16 units), both for the incoming extra and for typed text.
     */
    private static final int MAX_LENGTH = 40;
    private CommonTitlebar titleBar;
    private EditText introductionInput;
    private TextView wordCountView;
    private TextView saveView;
    private LoadingInfoView loadingView;
    /**
     * Holds the trimmed text last submitted, which is what the result intent carries back.
     */
    private String signature;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_my_add_person_introduction);
        titleBar = findView(R.id.titlebar);
        introductionInput = findViewById(R.id.et_introduction);
        wordCountView = findViewById(R.id.word_length);
        loadingView = findView(R.id.loadinginfoview);
        saveView = findView(R.id.save);
        saveView.setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        introductionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The cursor position is read before trimming so it can be restored afterwards.
                int index = introductionInput.getSelectionEnd();
                if (s.length() > MAX_LENGTH) {
                    s.delete(MAX_LENGTH, s.length());
                    // Setting the text runs this watcher again, but the second pass sees at most
                    // 40 chars and skips this branch, so it does not loop. For example, a paste
                    // that brings the text to 45 chars with the cursor at 45 is cut to 40, and the
                    // cursor is put at 40.
                    introductionInput.setText(s);
                    introductionInput.setSelection(Math.min(index, MAX_LENGTH));
                }
                updateWordCount(s.length());
            }
        });

        signature = getIntent().getStringExtra("signature");
        // A null or empty extra becomes "", so later code never sees null here.
        if (!TextUtils.isEmpty(signature)) {
            if (signature.length() > MAX_LENGTH) {
                signature = signature.substring(0, MAX_LENGTH);
            }
            // setText fires the watcher, which fills in the word counter for the preset text.
            introductionInput.setText(signature);
            introductionInput.setSelection(signature.length());
        } else {
            signature = "";
        }
        titleBar.setTitle("个人签名");
        // Created without a Looper on the thread running onCreate, so the result intent and the
        // failure toast are handled on the main thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("signature", signature);
                    EditIntroductionActivity.this.setResult(Activity.RESULT_OK, intent);
                    EditIntroductionActivity.this.finish();
                } else {
                    ToastManager.appDefaultToast(EditIntroductionActivity.this, "保存个性签名失败，服务端数据未更新，请稍后再试!");
                }
                // Returning false only lets the Handler's own handleMessage see the message as
                // well, and that does nothing by default.
                return false;
            }
        });
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new local Handler, which shadows the field, focuses the input and asks for the soft
        // keyboard 500 ms after each resume.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                introductionInput.setFocusableInTouchMode(true);
                introductionInput.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(introductionInput, 0);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.save == vId) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
            // Whitespace-only input trims to "" and is rejected without sending any request.
            signature = introductionInput.getText().toString().trim();
            if (TextUtils.isEmpty(signature)) {
                loadingView.setVisibility(View.GONE);
                ToastManager.appDefaultToast(this, "个性签名不能为空");
                return;
            }
            // Save stays unclickable until one of the two listener callbacks enables it again,
            // which blocks a second submission while one is pending.
            saveView.setClickable(false);
            WdLogin.getInstance().updateUserBio(signature).doUpdate(new WdLogin.OnUpdateUserInfoListener() {
                @Override
                public void onUpdateFinish(boolean isSuccess) {
                    loadingView.setVisibility(View.GONE);
                    saveView.setClickable(true);
                    if (isSuccess) {
                        handler.sendEmptyMessage(0);
                    } else {
                        // A finished update with isSuccess false ends in the same generic failure
                        // toast, through message 1.
                        handler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onUpdateFail(ACException e) {
                    loadingView.setVisibility(View.GONE);
                    saveView.setClickable(true);
                    // The server's description is shown when present; the generic message is used
                    // only when it is null or empty.
                    if (TextUtils.isEmpty(e.getDescription())) {
                        ToastManager.appDefaultToast(EditIntroductionActivity.this, "保存个性签名失败，服务端数据未更新，请稍后再试!");
                    } else {
                        ToastManager.appDefaultToast(EditIntroductionActivity.this, e.getDescription());
                    }
                }
            });
        } else if (R.id.cancel == vId) {
            // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
            finish();
        }
    }

    private String getCurrentUserId() {
        // A null user id from WdLogin is mapped to an empty string.
        String userId = WdLogin.getInstance().getUserId();
        if (userId == null) {
            return "";
        } else {
            return userId;
        }
    }

    private void updateWordCount(int length) {
        // Shows the raw char count, red when above 40 and grey otherwise.
        wordCountView.setText(String.format("%s", length));
        if (length > MAX_LENGTH) {
            wordCountView.setTextColor(Color.parseColor("#FF3F4F"));
        } else {
            wordCountView.setTextColor(Color.parseColor("#CBCDD3"));
        }
    }

    @Override
    public void finish() {
        // ActivityStore is told before super.finish() runs.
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
        // 从当前页面启动下一个activity时
        super.startActivityForResult(intent, requestCode, options);
        // Recorded after the launch returns; startActivityIfNeeded below records before calling
        // super.
        ActivityStore.recordStartNext(this);

    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // 从当前页面启动下一个activity时
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
