/*
 * Lets the user type a short text tag or pick one from saved history, and returns it to the caller
 * as a String extra under EXTRA_TAG_DATA with RESULT_OK. onCreate reads the incoming TextTag and
 * source type, binds views, wires listeners, then loads history. Once tags arrive, that history
 * replaces the tips text and shows the clear button. Submitting, directly or by tapping a history
 * chip, trims the input, saves it to TagHistory and finishes; an empty input finishes without
 * setting a result. Page appearance, clicks and visible duration are reported to EditTracker.
 */
package com.jalnelix.android.lib.media.image.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelix.android.lib.media.base.tag.TextTag;
import com.jalnelix.android.lib.media.base.ui.CreateBaseActivity;
import com.jalnelix.android.lib.media.image.ui.widget.FlowLayout;
import com.jalnelix.android.lib.media.image.ui.widget.TextTagView;
import com.jalnelix.android.lib.media.imagebox.R;
import com.jalnelix.android.lib.media.ugckit.utils.ToastUtils2;
import com.vidan.android.navtomain.ActivityStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import melrelor.bitmap2.EditTracker;
import melrelor.bitmap2.TagHistory;

public class ImageTagEditActivity extends CreateBaseActivity {

    /**
     * Shared by the input length filter and the limit toast, so typing stops and the toast fires
     * at the same 15 characters.
     */
    private static final int tagMaxLength = 15;
    public static final String EXTRA_TAG_DATA = "com.jalnelix.android.lib.media.image.take.ui.ImageTagEditActivity_tag";
    /**
     * Integer source of the edit, read with default -1 and only passed on to tracking.
     */
    public static final String EXTRA_ADD_TAG_TYPE = "addTagType";

    private TextTag initialTag;
    private int addTagType;

    private View closeLayout;
    private View doneButton;
    private TextView tipsView;
    private EditText inputView;
    private TextWatcher inputWatcher;
    private FlowLayout historyLayout;
    private View clearButton;

    /** 统计打点 */
    private long pageStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_activity_tag_edit);
        readIntent();
        // Start time for the duration reported in onDestroy.
        pageStartTime = System.currentTimeMillis();
        Map<String, Object> args = new HashMap<>();
        args.put("editTagFrom", addTagType);
        EditTracker.trackEvent("pageAppear", "photo_tag_edit", args);
        // Views must be bound before setupListeners and loadHistory use them.
        bindViews();
        setupListeners();
        loadHistory();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        initialTag = intent.getParcelableExtra(EXTRA_TAG_DATA);
        addTagType = intent.getIntExtra(EXTRA_ADD_TAG_TYPE, -1);
        // A tag whose text equals the default tips placeholder counts as no tag, so the field is
        // not prefilled with the hint.
        if (initialTag != null && TextUtils.equals(getString(R.string.take_image_tag_default_tips), initialTag.getText())) {
            initialTag = null;
        }
    }

    private void bindViews() {
        closeLayout = findViewById(R.id.image_tag_close_layout);
        doneButton = findViewById(R.id.image_tag_done);
        tipsView = findViewById(R.id.image_tag_tips);
        inputView = findViewById(R.id.image_tag_input);
        clearButton = findViewById(R.id.image_tag_clear);
        // Hidden until history is shown, since there is nothing to clear yet.
        clearButton.setVisibility(View.INVISIBLE);

        historyLayout = findViewById(R.id.image_tag_flowlayout);
    }

    private void setupListeners() {
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(tagMaxLength)});
        // Posted so that focus is requested after the view is attached and laid out.
        inputView.post(this::requestInputFocus);
        inputView.addTextChangedListener(inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length filter keeps s at most 15 long, so this fires whenever a change
                // leaves the text at the limit, for example on typing the 15th character.
                if (!TextUtils.isEmpty(s) && s.length() >= tagMaxLength) {
                    String limitTip = getString(R.string.take_image_tag_text_limit_tips, tagMaxLength);
                    ToastUtils2.showToast(getApplicationContext(), limitTip, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Done stays disabled both for empty text and for the placeholder string itself.
                if (TextUtils.equals(getString(R.string.take_image_tag_default_tips), s)) {
                    doneButton.setEnabled(false);
                } else {
                    doneButton.setEnabled(!TextUtils.isEmpty(s));
                }
            }
        });
        doneButton.setOnClickListener(this::onDoneClicked);
        // Starts disabled; the prefill below goes through the watcher already attached and
        // re-enables it when the tag text is non-empty.
        doneButton.setEnabled(false);
        closeLayout.setOnClickListener(this::onCloseClicked);
        historyLayout.setOnItemClickListener(this::onHistoryItemClicked);
        clearButton.setOnClickListener(this::onClearClicked);
        // 预填自定义tag数据
        if (initialTag != null) {
            inputView.setText(initialTag.getText());
            // Puts the cursor after the prefilled text.
            inputView.setSelection(initialTag.getText().length());
        }
    }

    private void requestInputFocus() {
        focusInput(inputView);
    }

    private void onDoneClicked(View view) {
        // 统计打点
        EditTracker.trackWithPage("clickDone", "photo_tag_edit");
        // Disabling both enabled and clickable keeps a second tap from submitting again while the
        // activity finishes.
        doneButton.setEnabled(false);
        doneButton.setClickable(false);
        hideKeyboard();
        submitTag();
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    private void onHistoryItemClicked(@Nullable View view) {
        if (view instanceof TextTagView) {
            String tagData = ((TextTagView) view).getTagData();
            inputView.setText(tagData);
            // Tapping a history chip submits it at once through the same done path, including its
            // tracking and keyboard hiding.
            doneButton.callOnClick();
            // 统计打点
            Map<String, Object> args = new HashMap<>();
            args.put("tag", tagData);
            EditTracker.trackEvent("clickHistory", "photo_tag_edit", args);
        }
    }

    private void onClearClicked(@Nullable View view) {
        // 统计打点
        Map<String, Object> args = new HashMap<>();
        // Reports how many chips were shown before clearing.
        args.put("count", historyLayout.getChildCount());
        EditTracker.trackEvent("clickClear", "photo_tag_edit", args);
        // 清空历史记录
        TagHistory.clearTags(getApplication());
        tipsView.setText(R.string.take_image_tag_tips);
        Drawable tips = getResources().getDrawable(R.drawable.take_image_tag_tips_icon);
        tipsView.setCompoundDrawablesWithIntrinsicBounds(tips, null, null, null);
        tipsView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.take_image_tag_tip_drawable_padding));
        clearButton.setVisibility(View.INVISIBLE);
        historyLayout.removeAllViews();
    }

    private void focusInput(@NonNull final EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Skips refocusing when the input method is already attached to this field.
        if (imm.isActive(editText)) {
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    private void loadHistory() {
        TagHistory.loadTags(getApplicationContext(), new TagHistory.OnTagsLoadedListener() {
            @Override
            public void onTagsLoaded(@Nullable Set<String> history) {
                // View updates are posted to the main thread rather than assuming which thread
                // delivers the callback.
                runOnUiThread(() -> showHistory(history));
            }

            private void showHistory(@Nullable Set<String> history) {
                // With no history, the default tips and the hidden clear button stay as they are.
                if (history == null || history.isEmpty()) {
                    return;
                }
                clearButton.setVisibility(View.VISIBLE);
                tipsView.setText(R.string.take_image_tag_tips_history);
                tipsView.setCompoundDrawables(null, null, null, null);
                historyLayout.setTags(history);
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 2);
    }

    private void submitTag() {
        String inputString = "";
        // Any failure reading the text leaves the empty string, which falls through to finishing
        // without a result.
        try {
            inputString = inputView.getText().toString().trim();
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(inputString)) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_TAG_DATA, inputString);
            setResult(RESULT_OK, intent);
            // Only non-empty, trimmed tags are saved to history.
            TagHistory.addTag(getApplicationContext(), inputString);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the page as cancelled and reports the back action.
        setResult(RESULT_CANCELED, new Intent());
        // 统计打点
        EditTracker.trackArg("clickBack");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watcher registered in setupListeners.
        if (inputView != null && inputWatcher != null) {
            inputView.removeTextChangedListener(inputWatcher);
        }
        // 统计打点
        Map<String, Object> args = new HashMap<>();
        // Time visible since onCreate, in milliseconds.
        args.put("duration", System.currentTimeMillis() - pageStartTime);
        EditTracker.trackEvent("pageDisappear", "photo_tag_edit", args);
    }

    @Override
    public void finish() {
        // Runs before each finish of this page.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    protected boolean isConfigBlackStatusBar() {
        return true;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // ActivityStore is notified after super for these two start calls, and before super in
        // startActivityIfNeeded below.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
