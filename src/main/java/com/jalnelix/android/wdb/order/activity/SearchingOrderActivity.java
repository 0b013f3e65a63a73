/*
 * Collects an order search keyword, checks it is not blank, collapses its spaces and hands it to
 * the result screen through WDBRoute, closing this screen first. The search icon and the
 * keyboard's search or next action both go through submitSearch. The clear icon empties the field,
 * and afterTextChanged shows that icon only while there is text. The soft keyboard is requested on
 * every onResume and hidden on finish or when a touch is released inside the content view.
 */
package com.jalnelix.android.wdb.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.utils.ToastUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.vidan.android.navtomain.ActivityStore;

/**
 * 订单搜索界面
 * 获取订单搜索关键字, 发起搜索
 */
public class SearchingOrderActivity extends DefaultActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
    private EditText searchInput;
    private ImageView searchButton;
    private ImageView clearButton;
    private View contentView;
    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_order_activity_searching_order);

        this.searchInput = findViewById(R.id.et_search);
        this.searchButton = findViewById(R.id.iv_search);
        this.clearButton = findViewById(R.id.iv_search_clear);
        this.contentView = findViewById(R.id.content);
        this.cancelButton = findViewById(R.id.tv_search_cancel);
        this.clearButton.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
        // The watcher is attached before the prefilled keyword is set, so afterTextChanged runs
        // for it and sets the clear icon's visibility.
        this.searchInput.addTextChangedListener(this);
        this.searchInput.setOnEditorActionListener(this);
        String keyword = getIntent().getStringExtra("keyword");
        if (null != keyword) {
            this.searchInput.setText(keyword);
            // Places the cursor at the end of the prefilled text.
            this.searchInput.setSelection(searchInput.getText().length());
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Any failure while hiding the keyboard is printed and ignored.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The field takes focus before the keyboard is requested for it.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            searchInput.requestFocus();
            inputMethodManager.showSoftInput(searchInput, 0);
        }
    }

    /**
     * After the activity is marked finishing, hides the keyboard through the decor view's window
     * token, then reports to ActivityStore.
     */
    @Override
    public void finish() {
        super.finish();
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        ActivityStore.detectAppTask(SearchingOrderActivity.this);
    }

    private void submitSearch() {
        Editable keyword = this.searchInput.getEditableText();
        // Blank or whitespace-only input shows a toast and stays on this screen.
        if (keyword == null || TextUtils.isEmpty(keyword.toString().trim())) {
            ToastUtils.show(this, "请输入关键字");
            return;
        }
        // This screen finishes before the result screen is opened with the normalized keyword.
        finish();
        WDUT.commitClickEvent("order_search_confirm");
        WDBRoute.searchingOrderResult(this, getInputKeyword());
    }

    /**
     * Returns null for blank input, otherwise the normalized keyword.
     */
    public String getInputKeyword() {
        Editable keyword = this.searchInput.getEditableText();
        if (keyword == null || TextUtils.isEmpty(keyword.toString().trim()))
            return null;
        else
            return normalizeKeyword(keyword.toString());
    }

    /**
     * 规范关键字,去除首尾空白字符,并将连续的空格置换为一个英文空格
     *
     * @param keyword 传入新的字符串, 以去除冗余的空格
     * @return the normalized(去除首尾, 连续空格置为一个英文空格) string
     **/
    private String normalizeKeyword(String keyword) {
        // Example: "  red   shoes " trims to "red   shoes", and the run of spaces then collapses
        // to "red shoes"; only runs of plain spaces are merged, so tabs inside the text remain.
        return keyword.trim().replaceAll("( )+", " ");
    }

    private void clearInput() {
        this.searchInput.setText("");
    }

    @SuppressWarnings("all")
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search and next both submit and consume the event; any other action returns false and
        // gets default handling.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_NEXT:
                submitSearch();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text still counts as non-empty, so the clear icon stays visible.
        if (TextUtils.isEmpty(s.toString())) {
            this.clearButton.setVisibility(View.GONE);
        } else {
            this.clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_search) {
            submitSearch();
        } else if (id == R.id.iv_search_clear) {
            clearInput();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is dispatched normally first and its result is returned unchanged, so hiding
        // the keyboard never consumes a touch.
        boolean consume = super.dispatchTouchEvent(ev);
        try {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                int[] l = new int[2];
                contentView.getLocationOnScreen(l);
                float x = ev.getX();
                float y = ev.getY();
                // The comparisons are strict, so a release exactly on the content view's edge does
                // not hide the keyboard.
                if (y > l[1] && y < l[1] + contentView.getHeight()
                        && x > l[0] && x < l[0] + contentView
                        .getWidth()) {
                    hideKeyboard();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return consume;
    }

    /**
     * Each of these three launch overrides reports to ActivityStore; startActivityIfNeeded does so
     * before launching, the other two after.
     */
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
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
