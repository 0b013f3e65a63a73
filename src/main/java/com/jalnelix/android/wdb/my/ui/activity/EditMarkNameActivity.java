/*
 * Edits a note (remark name) for the user named by the "userId" extra, saves it through
 * AresService.updateNote, and returns the saved note as the "markName" result extra. A
 * ByteLengthInputFilter caps input at MAX_LENGTH, and the preset note from the intent is cut to
 * the same budget before it is shown. A TextWatcher keeps the markName field in step with the
 * input and toggles the clear button. On save, a blank note falls back to the "ori_nickname"
 * extra, and submitNote sends the cleaned note. The callback then posts message 0 or 1 to a
 * Handler, which either finishes with RESULT_OK or shows a failure toast.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.jalnelix.android.wdb.my.thor.model.my.BoolResult;
import com.jalnelix.android.wdb.my.thor.request.UpdateNoteRequest;
import com.jalnelix.android.wdb.my.util.ByteLengthInputFilter;
import com.vidan.android.navtomain.ActivityStore;

import java.util.regex.Pattern;

public class EditMarkNameActivity extends DefaultActivity implements View.OnClickListener {
    /**
     * One limit serves two uses: a char count for the first cut of the preset text, and the budget
     * applied by the byte-length filter and the while loop in onCreate.
     */
    private static final int MAX_LENGTH = 32;
    private CommonTitlebar titleBar;
    private EditText nameInput;
    private TextView oriNickNameView;
    private View clearButton;
    private TextView saveView;
    private LoadingInfoView loadingView;
    /**
     * Mirrors the current input through the watcher; after submitNote it holds exactly the text
     * that was sent.
     */
    private String markName;
    private String oriNickname;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_my_edit_mark_name);
        titleBar = findView(R.id.titlebar);
        nameInput = findViewById(R.id.editor_nickname);
        clearButton = findViewById(R.id.clearbut);
        oriNickNameView = findViewById(R.id.ori_nick_name);
        loadingView = findView(R.id.loadinginfoview);
        saveView = findView(R.id.save);
        saveView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // 设置输入长度
        nameInput.setFilters(new InputFilter[]{new ByteLengthInputFilter(MAX_LENGTH)});

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable is read as "", so markName is never null after any edit.
                markName = s == null ? "" : s.toString();
                clearButton.setVisibility(markName.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        markName = getIntent().getStringExtra("markName");
        oriNickname = getIntent().getStringExtra("ori_nickname");
        // A missing nickname shows only the prefix, with nothing after the colon.
        oriNickNameView.setText(String.format("原昵称:%s", TextUtils.isEmpty(oriNickname) ? "" : oriNickname));
        if (!TextUtils.isEmpty(markName)) {
            if (markName.length() > MAX_LENGTH) {
                // A quick first cut to 32 chars. The loop below then drops chars from the end
                // while the char count plus countDoubleByteChars stays above 32. For example, a
                // 20-char name for which countDoubleByteChars gives 16 sums to 36, so chars come
                // off the end until the sum is 32 or less.
                markName = markName.substring(0, MAX_LENGTH);
            }
            // 超过字节长度
            while (markName.length() + ByteLengthInputFilter.countDoubleByteChars(markName) > MAX_LENGTH) {
                markName = markName.substring(0, markName.length() - 1);
            }
            // Trimming first matters because InputFilters also run on setText; if the filter
            // shortened a longer value, setSelection(markName.length()) would point past the end
            // of the text and throw.
            nameInput.setText(markName);
            nameInput.setSelection(markName.length());
        } else {
            markName = "";
        }
        titleBar.setTitle("备注");
        // Created on the main thread in onCreate, so the result intent and the failure toast are
        // handled there; message 0 returns the final markName.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("markName", markName);
                    EditMarkNameActivity.this.setResult(Activity.RESULT_OK, intent);
                    EditMarkNameActivity.this.finish();
                } else {
                    ToastManager.appDefaultToast(EditMarkNameActivity.this, "保存备注失败，服务端数据未更新，请稍后再试!");
                }
                return false;
            }
        });
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new local Handler, which shadows the field, focuses the input and requests the soft
        // keyboard 500 ms after each resume.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nameInput.setFocusableInTouchMode(true);
                nameInput.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nameInput, 0);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.save == vId) {
            // 处理备注名字是空 或者 空格：TextUtils.isEmpty("  ")为false
            if (TextUtils.isEmpty(markName) || TextUtils.isEmpty(markName.trim())) {
                // 如果原昵称也是空的，处理输入异常
                if (TextUtils.isEmpty(oriNickname)) {
                    // With neither a note nor an original nickname, nothing is sent and the user
                    // must type again.
                    ToastManager.appDefaultToast(this, "输入错误，请重新输入");
                    return;
                } else {
                    // 使用原先的昵称
                    markName = oriNickname;
                }
            }
            submitNote();
        } else if (R.id.clearbut == vId) {
            // Clearing fires the watcher, which empties markName and hides this button.
            nameInput.setText("");
        }
    }

    /**
     * 提交备注
     */
    private void submitNote() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        // Save stays unclickable until a success or failure callback enables it again, which
        // blocks duplicate requests.
        saveView.setClickable(false);
        UpdateNoteRequest request = new UpdateNoteRequest();
        // An absent "userId" extra is sent as an empty string; the request still goes out.
        request.setUserId(getMarkUserId());
        // markName, which is returned at finish, takes the same trimmed, newline-free text that
        // the request sends.
        markName = removeNewlines(markName.trim());
        request.setNote(markName);
        ThorManager.getInstance().getService(AresService.class).updateNote(request, new ThorLifecycleCallback<BoolResult>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, BoolResult boolResult) {
                handleSuccess(thorStatus, boolResult);
            }

            public void handleSuccess(ThorStatus thorStatus, BoolResult result) {
                loadingView.setVisibility(View.GONE);
                saveView.setClickable(true);
                // A null body and a false result both go to message 1 and the generic failure
                // toast.
                if (result != null && result.result) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }


            @Override
            public void onFailureWithLifecycle(ThorException e) {
                loadingView.setVisibility(View.GONE);
                saveView.setClickable(true);
                // The server's description is shown when present; otherwise the generic message is
                // used.
                if (TextUtils.isEmpty(e.getDescription())) {
                    ToastManager.appDefaultToast(EditMarkNameActivity.this, "保存备注失败，服务端数据未更新，请稍后再试!");
                } else {
                    ToastManager.appDefaultToast(EditMarkNameActivity.this, e.getDescription());
                }
            }
        });
    }

    /**
     * @return 返回用户id
     */
    private String getMarkUserId() {
        String userId = getIntent().getStringExtra("userId");
        if (userId == null) {
            return "";
        } else {
            return userId;
        }
    }

    /**
     * 取消选择的换行符或Enter键
     *
     * @param str string param
     * @return string
     */
    private static String removeNewlines(String str) {
        // Only "\n" is removed, so other line-break characters such as "\r" remain. A new Pattern
        // is compiled on each call, and null input gives "".
        return str != null ? Pattern.compile("\n")
                .matcher(str).replaceAll("") : "";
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
        // Recorded after the launch returns, unlike startActivityIfNeeded, which records first.
        ActivityStore.recordStartNext(this);

    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // 从当前页面启动下一个activity时
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
