/*
 * Edits a single text value of a group, either its name or its description, chosen by the request
 * code in the intent: 1002 selects the name and 1003 the description. The static starter puts the
 * current text, the request code and the target id into extras and starts this screen for a
 * result. On finish, non-blank input is sent to CommunityService.updateGroupInfo with the id plus
 * a "name" or "description" field. Success returns RESULT_OK with the new text under "textString";
 * failure re-enables the finish button. On each resume the field is focused and the soft keyboard
 * is shown after a short delay.
 */
package com.jalnelix.expcommunity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.utils.DensityUtils2;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapClient;

import java.util.HashMap;
import java.util.Map;

public class ModifyTextActivity extends BaseActivity {
    EditText editText;
    ImageView clearButton;
    TextView titleView;
    TextView finishView;
    View textLayout;
    View loadingView;
    /**
     * Group id sent as the "id" parameter, read from the "id" extra.
     */
    String targetId;
    /**
     * Mode selector that also decides which field updateGroupInfo receives.
     */
    int requestCode;

    /**
     * The same requestCode serves as the activity result request code and as the editor's mode, so
     * callers must pass 1002 or 1003 for a field to be sent.
     */
    public static void startActivityForResult(Activity activity, String textString, int requestCode, String targetId) {
        Intent intent = new Intent(activity, ModifyTextActivity.class);
        intent.putExtra("textString", textString);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("id", targetId);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wd_lib_exp_activity_modify_text);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editText = findViewById(R.id.editor_nickname);
        clearButton = findViewById(R.id.clearbut);
        titleView = findViewById(R.id.title_txt);
        finishView = findViewById(R.id.finish_txt);
        textLayout = findViewById(R.id.text_layout);
        loadingView = findViewById(R.id.load);

        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank check uses trimmed text, but the value sent below is untrimmed: " abc
                // " is sent with its spaces.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    ToastUtils2.showToast(ModifyTextActivity.this, "输入错误，请重新输入", Toast.LENGTH_SHORT);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    // Disabling the button while the request is pending blocks a second
                    // submission; only the error path turns it back on.
                    finishView.setClickable(false);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id", targetId);
                    switch (requestCode) {
                        case 1002:// 修改名称
                            params.put("name", editText.getText().toString());
                            break;
                        case 1003:// 修改描述
                            params.put("description", editText.getText().toString());
                            break;
                        // Any other code sends only the id, with no field to change.
                        default:
                            break;
                    }

                    VapClient
                            .getInstance()
                            .getService(CommunityService.class)
                            .updateGroupInfo(params, new ActivityVapCallback<Object>(ModifyTextActivity.this) {
                                @Override
                                protected void onActivityResponse(Object response) {
                                    ToastUtils2.showToast(ModifyTextActivity.this, "保存成功", Toast.LENGTH_SHORT);
                                    Intent intent = new Intent();
                                    // Reads the field again when the response arrives and returns
                                    // that untrimmed text to the caller.
                                    intent.putExtra("textString", editText.getText().toString());
                                    ModifyTextActivity.this.setResult(Activity.RESULT_OK, intent);
                                    ModifyTextActivity.this.finish();
                                }

                                @Override
                                protected void onActivityError(Status status) {
                                    ToastUtils2.showToast(ModifyTextActivity.this, "保存失败", Toast.LENGTH_SHORT);
                                    loadingView.setVisibility(View.GONE);
                                    finishView.setClickable(true);
                                }
                            });
                }
            }
        });

        // Assigned after the click listener is attached, which is fine because the listener reads
        // targetId and requestCode only on click, after onCreate has set both.
        targetId = getIntent().getStringExtra("id");
        String textString = getIntent().getStringExtra("textString");
        if (TextUtils.isEmpty(textString)) {
            editText.setText("");
        } else {
            editText.setText(textString);
            // Places the cursor after the existing text.
            editText.setSelection(textString.length());
        }
        // When the extra is missing, the editor falls back to name mode.
        requestCode = getIntent().getIntExtra("requestCode", 1002);
        switch (requestCode) {
            case 1002:
                putSpmIntoIntent();
                break;
            case 1003:
                setupDescriptionMode();
                break;
            default:
                break;

        }
    }

    /**
     * Name mode: sets the title and wires a clear button that is shown only while the field has
     * text.
     */
    private void putSpmIntoIntent() {
        titleView.setText("小组名称");

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the untrimmed length, so a field holding only spaces still shows the
                // clear button.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    /**
     * Description mode hides the clear button permanently, since no watcher is added here. It also
     * makes the text area 150dp tall and aligns the text to the left.
     */
    private void setupDescriptionMode() {
        titleView.setText("小组简介");
        clearButton.setVisibility(View.GONE);
        ViewGroup.LayoutParams textLayoutParams = textLayout.getLayoutParams();
        // Modifies the existing params object in place without calling setLayoutParams; this runs
        // during onCreate, before the view is first laid out.
        textLayoutParams.height = DensityUtils2.dip2px(150.0F);
        editText.setGravity(Gravity.LEFT);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The 500 ms delay gives the window time to be ready before the input method is asked to
        // show. Because this runs on every resume, returning to the screen reopens the keyboard.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 500);
    }
}
