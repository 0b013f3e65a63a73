/*
 * Adds a new shortcut message or edits an existing one, chosen by the "type" intent extra. The
 * text box keeps a live character counter, and the group is picked by starting
 * ShortCutGroupControlActivity for a result. Saving checks the input, shows the loading view and
 * hands the message to ShortCutMessageManager. Its callbacks post back to the view to hide the
 * loading view and then either close the screen or show a toast. The isRequesting flag, set
 * through updateLoadingStatus, blocks a second save while one is running.
 */
package com.fenvolin.lib.im.ui.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.http.bean.shortcut.ShortCutGroup;
import com.fenvolin.lib.im.request.http.bean.shortcut.ShortCutMessage;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.ui.costomview.IMCustomLoadView;
import com.fenvolin.lib.im.util.others.NetworkUtil;

/**
 * 添加编辑快捷消息Activity
 */
public class ShortCutMessageEditActivity extends IMActivity {

    /**
     * Used here only in the counter text, such as "12/300".
     */
    private static final int MAX_CONTENT_SUM = 300;
    private static final int REQUEST_CODE_SELECT_GROUP = 1000;

    private ShortCutGroup mShortCutGroup;
    private ShortCutMessage mShortCutMessage;
    private boolean isEditMessage;
    private EditText mContentET;
    private TextView mContentNumTV;
    private View mGroupRL;
    private TextView mGroupTV;
    private InputMethodManager mInputMethodManager;
    private int mGroupType;
    private IMCustomLoadView loadingView;
    private boolean isRequesting = false;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before content is added to the window, hence
        // before super.onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Type 0 creates an empty message and 1 loads "message_data"; any other value leaves
        // mShortCutMessage unset.
        int type = getIntent().getIntExtra("type", 0);//0:添加快捷消息  1:编辑快捷消息
        mGroupType = getIntent().getIntExtra("group_type", 0);//0:个人  1:团队
        // May be null, in which case the group label stays unset and saving is refused until a
        // group is chosen.
        mShortCutGroup = (ShortCutGroup) getIntent().getSerializableExtra("group_data");
        if(type == 0) {
            mShortCutMessage = new ShortCutMessage();
            isEditMessage = false;
        } else if(type == 1) {
            isEditMessage = true;
            mShortCutMessage = (ShortCutMessage) getIntent().getSerializableExtra("message_data");
        }
        init();
    }

    @Override
    public void createContentView(ViewGroup parent) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_shortcut_message_edit_activity, parent);
    }

    private void init() {
        mGroupRL = findViewById(R.id.im_id_shortcut_select_group_rl);
        mGroupTV = findViewById(R.id.im_id_shortcut_select_group_tv);
        mContentET = findViewById(R.id.im_id_shortcut_content_et);
        mContentNumTV = findViewById(R.id.im_id_shortcut_content_num_tv);
        loadingView = findViewById(R.id.im_shortcut_message_loading);
        findViewById(R.id.im_id_save_shortcut_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveShortCutMessage();
            }
        });
        if(mShortCutGroup != null) {
            mGroupTV.setText(mShortCutGroup.groupName);
        }
        if(isEditMessage) {
            getToolBar().setTitle("编辑快捷消息");
            mContentET.setText(mShortCutMessage.msgData);
            updateContentNum(mShortCutMessage.msgData.length());
        } else {
            if(mGroupType == 0) {
                getToolBar().setTitle("添加个人快捷消息");
            } else {
                getToolBar().setTitle("添加团队快捷消息");
            }
            // A new message starts from a fresh ShortCutMessage, so the counter shows the length
            // of its default text.
            updateContentNum(mShortCutMessage.msgData.length());
        }
        mContentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts characters as typed, before trimming; the saved text is trimmed.
                updateContentNum(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mGroupRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ShortCutGroupControlActivity.class);
                intent.putExtra("enable_control", false);
                intent.putExtra("group_type", mGroupType);
                // The current group is passed along so the picker can start from it, and the
                // choice returns through onActivityResult.
                intent.putExtra("group_data", mShortCutGroup);
                startActivityForResult(intent, REQUEST_CODE_SELECT_GROUP);
            }
        });
        // Puts the cursor after any existing text when editing.
        mContentET.setSelection(mContentET.getText().length());
        mContentET.requestFocus();
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Delayed 200 ms so the edit text has focus and is laid out before the soft keyboard is
        // asked to show.
        mContentET.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        },200);
    }

    /**
     * Checks run in order: login, a save already running, hiding the keyboard, network, non-empty
     * trimmed text, and a chosen group. Each failure returns without sending anything.
     */
    private void  saveShortCutMessage() {
        if(!IMSessionManager.getInstance().isLogin()) {
            return;
        }

        if(isRequesting) {
            return;
        }

        hideKeyboard();

        if(!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network_error_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        String message = mContentET.getText().toString().trim();
        if(TextUtils.isEmpty(message)) {
            Toast.makeText(this, "请输入快捷消息", Toast.LENGTH_SHORT).show();
            return;
        }
        if(mShortCutGroup == null) {
            Toast.makeText(this, "必须选择分组", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sets isRequesting before the call, so repeated taps return early until a callback clears
        // it.
        updateLoadingStatus(true);
        // The trimmed text is written into the message object before it is sent.
        mShortCutMessage.msgData = message;
        if(isEditMessage) {
            // Edits send the group together with the message.
            ShortCutMessageManager.getInstance().updateShortCutMessage(mShortCutGroup, mShortCutMessage,
                    new NetworkCallbackFactory.AbsRespDefaultCallback() {
                @Override
                public void onSuccess(Object o) {
                    // Posting to loadingView runs the UI work on the main thread whatever thread
                    // the callback uses.
                    loadingView.post(new Runnable() {
                        @Override
                        public void run() {
                            updateLoadingStatus(false);
                            finish();
                        }
                    });
                }
                @Override
                public void onError(final int errorCode, final String errorDesc) {
                    loadingView.post(new Runnable() {
                        @Override
                        public void run() {
                            updateLoadingStatus(false);
                            String showMessage;
                            // For these two codes the server's description is shown if it is not
                            // empty; every other code shows the fixed retry text.
                            if(errorCode == 60002
                                    || errorCode == 60003) {
                                showMessage = TextUtils.isEmpty(errorDesc) ? "更新快捷消息失败，请重试" : errorDesc;
                            } else {
                                showMessage = "更新快捷消息失败，请重试";
                            }
                            Toast.makeText(ShortCutMessageEditActivity.this, showMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            // A new message takes its group number and type from the chosen group.
            mShortCutMessage.groupNum = mShortCutGroup.groupNum;
            mShortCutMessage.groupType = mShortCutGroup.groupType;
            ShortCutMessageManager.getInstance().addShortCutMessage(mShortCutMessage, new NetworkCallbackFactory.AbsRespDefaultCallback() {

                @Override
                public void onSuccess(Object o) {
                    loadingView.post(new Runnable() {
                        @Override
                        public void run() {
                            updateLoadingStatus(false);
                            finish();
                        }
                    });
                }
                @Override
                public void onError(final int errorCode, final String errorDesc) {
                    loadingView.post(new Runnable() {
                        @Override
                        public void run() {
                            updateLoadingStatus(false);
                            String showMessage;
                            if(errorCode == 60002
                                    || errorCode == 60003) {
                                showMessage = TextUtils.isEmpty(errorDesc) ? "添加快捷消息失败，请重试" : errorDesc;
                            } else {
                                showMessage = "添加快捷消息失败，请重试";
                            }
                            Toast.makeText(ShortCutMessageEditActivity.this, showMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result is read as a group choice. A null
        // group clears mShortCutGroup but leaves the old label.
        if (resultCode == Activity.RESULT_OK) {
            ShortCutGroup group = (ShortCutGroup)data.getSerializableExtra("group_data");
            mShortCutGroup = group;
            if(group != null) {
                mGroupTV.setText(group.groupName);
            }
        }
    }

    private void updateContentNum(int length) {
        mContentNumTV.setText(length + "/" + MAX_CONTENT_SUM);
    }

    /**
     * Keeps the in-flight flag and the loading view's visibility in step.
     */
    public void updateLoadingStatus(boolean isFalg) {
        isRequesting = isFalg;
        loadingView.setVisibility(isFalg ? View.VISIBLE : View.GONE);
    }

    private void hideKeyboard() {
        // Hides the keyboard only when the window's soft input mode is not exactly STATE_HIDDEN
        // and some view has focus, because the focused view supplies the window token.
        if (((getWindow().getAttributes().softInputMode)
                != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                && (getCurrentFocus() != null)) {
            mInputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showKeyboard() {
        // Flag 0 is a plain request with no implicit or forced mode.
        mInputMethodManager.showSoftInput(mContentET, 0);
    }

    /**
     * Takes a View so it matches the click-handler signature; it simply closes the screen.
     */
    public void onBack(View view) {
        finish();
    }
}
