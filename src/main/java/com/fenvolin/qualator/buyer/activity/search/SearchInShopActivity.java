/*
 * Runs the in-shop search box. It prefills an optional keyword, opens the keyboard on resume and
 * shows a clear button while there is text. The search button or an IME search/next action
 * normalizes the text and passes it to the in-shop result screen through WDBRoute, closing this
 * page first. The shop id from the intent goes along with the search and is reported as a page
 * property. The keyboard is hidden in finish and also by dispatchTouchEvent when a tap lands
 * inside the content area.
 */
package com.fenvolin.qualator.buyer.activity.search;

import android.content.Context;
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

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;

/**
 * 店内搜索
 */
public class SearchInShopActivity extends DefaultActivity implements TextWatcher,
        View.OnClickListener, TextView.OnEditorActionListener 
{

    private EditText keywordInput;
    private TextView searchButton;
    private ImageView clearButton;
    private View contentView;
    private String shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animations here and in finish make the page open and close without a transition.
        overridePendingTransition(0,0);
        setContentView(R.layout.wdb_search_in_shop_activity);
        keywordInput = (EditText) findViewById(R.id.search_keyword);
        searchButton = (TextView) findViewById(R.id.search);
        clearButton = (ImageView) findViewById(R.id.search_x);
        contentView = findViewById(R.id.content);

        findViewById(R.id.back).setOnClickListener(mBackListener);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        keywordInput.addTextChangedListener(this);
        keywordInput.setOnEditorActionListener(this);

        String keyword = getIntent().getStringExtra("keyword");
        if (keyword != null) {
            keywordInput.setText(keyword);
            // Puts the cursor at the end of the prefilled keyword.
            Editable text = keywordInput.getText();
            keywordInput.setSelection(text.length());
        }
        shopId = getIntent().getStringExtra("shopId");

    }

    //隐藏软键盘
    private void hideKeyboard() {
        try{
            InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            systemService.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (systemService != null){
            // Focus is requested before showSoftInput so the keyboard attaches to the keyword
            // input.
            keywordInput.requestFocus();
            systemService.showSoftInput(keywordInput,0);
        }

        HashMap<String, String> paramsMap = new HashMap<>(1);
        paramsMap.put("shopId",shopId);
        WDUT.updatePageProperties(paramsMap);
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the window token of the decor view after super.finish() to drop the keyboard as the
        // page closes.
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        overridePendingTransition(0,0);
    }

    private void submitSearch() {
        Editable text = keywordInput.getEditableText();
        // Whitespace-only input counts as empty and shows a toast instead of searching.
        if (text != null && !TextUtils.isEmpty(text.toString().trim())) {
            String keyword = normalizeKeyword(text.toString());
            HashMap<String,String> map = new HashMap<>();
            map.put("keyWord",keyword);
            WDUT.commitClickEvent("shop_sousuo",map);
            goSearch(keyword,-1,"usr");
        } else {
            ToastManager.appDefaultToast(this, getString(R.string.wdb_input_keyword));
        }
    }

    public String getInputKeyword() {
        Editable text = keywordInput.getEditableText();
        if (text != null && !TextUtils.isEmpty(text.toString().trim())) {
            return normalizeKeyword(text.toString());
        }
        // null, not an empty string, signals blank input.
        return null;
    }
    
    private String normalizeKeyword(String keyword) {
        // Trims the ends and collapses each run of spaces into one, so "  red   shoes " becomes
        // "red shoes"; tabs between words are kept.
        return keyword.trim().replaceAll("( )+", " ");
    }

    public void goSearch(String keyword,int sceneId,String source) {
        // This page finishes before routing, so it is not left behind the results.
        finish();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        // shopId is added only when present.
        if(!TextUtils.isEmpty(shopId)) {
            bundle.putString("shopId", shopId);
        }
        WDBRoute.searchGoodsResultInShop(this, Intent.FLAG_ACTIVITY_SINGLE_TOP,bundle);
    }

    private void clearKeyword() {
        keywordInput.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the search and next IME actions submit; returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_NEXT) {
            submitSearch();
            return true;
        }

        return false;
    }


    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE keeps the button's space, so the input does not shift as text
        // appears.
        clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE
                : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_x:
                clearKeyword();
                break;
            case R.id.search:
                submitSearch();
                break;
        }

    }

    /**
     * 手指抬起的位置落在contentView范围内时隐藏软键盘
     * @param event
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The event is dispatched normally first so child views still receive it; the keyboard
        // check is extra, and the original result is returned.
        boolean dispatchTouchEvent = super.dispatchTouchEvent(event);
        try{
            //只处理抬起事件
            if (event.getAction() == MotionEvent.ACTION_UP){
                int[] location = new int[2];
                // Both positions are screen coordinates, getLocationOnScreen for the view and
                // getRawX/getRawY for the touch. The bounds are exclusive: with the view at y=200
                // and 800 px tall, a lift at y=500 hides the keyboard but one at exactly 200 does
                // not.
                contentView.getLocationOnScreen(location);
                float x = event.getRawX();
                float y = event.getRawY();
                //点击位置在contentView内，隐藏软键盘
                if ((y > location[1] && y < location[1] + contentView.getHeight()) && (x > location[0] && x < (location[0] + contentView.getWidth()))){
                    hideKeyboard();
                }
            }
        }catch (Exception e){
            // A failure in this check is printed and swallowed so it does not break touch
            // handling.
            e.printStackTrace();
        }
        return dispatchTouchEvent;
    }

}
