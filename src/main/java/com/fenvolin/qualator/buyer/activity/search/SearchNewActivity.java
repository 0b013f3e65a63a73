/*
 * Runs the search entry screen: a keyword field, a product/shop type switch offered in a popup,
 * and a content area that swaps between a history fragment and a suggestion fragment. Edits to the
 * text, type changes and the intent's starting keyword all go through showFragmentFor, which
 * builds a new fragment each time and passes it the current isShopSearch flag. A submit from the
 * search button or the keyboard's search/next action normalizes the keyword, finishes this
 * activity, opens the result page through Router and then sends a click event. The keyboard is
 * shown on resume and hidden on finish or when a touch ends inside the content area.
 */
package com.fenvolin.qualator.buyer.activity.search;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.base.DefaultActivity;
import com.fenvolin.qualator.buyer.fragment.search.SearchFragment;
import com.fenvolin.qualator.buyer.fragment.search.SearchHistoryFragment;
import com.fenvolin.qualator.buyer.route.Router;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.SearchCacheAgent;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;
import java.util.Map;

public class SearchNewActivity extends DefaultActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    private EditText keywordInput;
    private TextView searchButton;
    private ImageView clearButton;
    /**
     * True for shop search and false for commodity search. buildArguments copies it into every new
     * fragment, submitSearch uses it to pick the event key, and jumpToResult sends it as 1 or 0.
     */
    private boolean isShopSearch = false;
    /**
     * A new popup is built on every showTypePopup call. The product and shop click cases dismiss
     * it, and those views exist only inside this popup.
     */
    private PopupWindow typePopup;
    private TextView titleTypeView;
    /**
     * Both hints are filled by initHints and must be set before onCreate's filter branch applies
     * one of them.
     */
    private String commodityHint;
    private String shopHint;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0, 0 turns off the enter animation; finish does the same for the exit.
        overridePendingTransition(0, 0);
        setContentView(R.layout.wdb_search_activity_pager);

        initHints();


        findViewById(R.id.back).setOnClickListener(this.defaultClickListener);
        keywordInput = (EditText)findViewById(R.id.search_keyword);
        searchButton = (TextView)findViewById(R.id.search);
        clearButton = (ImageView)findViewById(R.id.search_x);
        contentView = findViewById(R.id.content);
        titleTypeView = (TextView) findViewById(R.id.wdb_search_title_type);
        titleTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypePopup();
            }
        });
        final LinearLayout searchLinearLayout = (LinearLayout) findViewById(R.id.wdb_title_arror);
        searchLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypePopup();
            }
        });

        // A filter equal to the SHOP cache type name, in any letter case, selects shop mode. Any
        // other value, including a missing extra, selects commodity mode.
        String filter = this.getIntent().getStringExtra("filter");
        if (SearchCacheAgent.CacheType.SHOP.name().equalsIgnoreCase(filter)) {
            isShopSearch = true;
            keywordInput.setHint(shopHint);
            titleTypeView.setText(R.string.wdb_collect_shop);
        } else {
            isShopSearch = false;
            keywordInput.setHint(commodityHint);
            titleTypeView.setText(R.string.wdb_collect_commodity);
        }
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // The text watcher is attached before the intent keyword is written, so setText below
        // already fires afterTextChanged. That call shows the clear button and swaps in the
        // suggestion fragment, and the explicit call below then replaces it with another new
        // instance.
        keywordInput.addTextChangedListener(this);
        keywordInput.setOnEditorActionListener(this);

        String keyword = this.getIntent().getStringExtra("keyword");
        if (keyword != null) {
            keywordInput.setText(keyword);
            // Puts the cursor after the prefilled keyword so typing continues at the end.
            keywordInput.setSelection(keywordInput.getText().length());
        }
        // Only null or "" counts as empty here. A keyword of spaces alone still opens the
        // suggestion fragment.
        if(keyword == null || keyword.isEmpty()) {
            showFragmentFor("replace_to_history");
        } else {
            showFragmentFor("replace_to_suggestion");
        }
    }

    /**
     * Any exception is printed and swallowed, so a call from touch dispatch never breaks the touch
     * handling.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the field regains focus and the keyboard comes
        // back each time.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            keywordInput.requestFocus();
            imm.showSoftInput(keywordInput, 0);
        }
    }

    private void initHints() {
        commodityHint = "输入商品关键词";
        shopHint = "输入店铺关键词";
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the decor view's window token, which lets the keyboard close no matter which view
        // holds focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        overridePendingTransition(0, 0);
    }

    /**
     * With directJump, this finishes the screen and opens results using the given group index,
     * origin and category. Otherwise it only fills the field and moves the cursor to the end, and
     * that text change swaps in the suggestion fragment.
     */
    public void selectKeyword(String keyword, int groupIndex, boolean directJump, String origin, String category) {
        if (directJump) {
            jumpToResult(keyword, groupIndex, origin, category);
        } else {
            keywordInput.setText(keyword);
            Editable etext = keywordInput.getText();
            Selection.setSelection(etext, etext.length());
        }
    }

    private void submitSearch(String type) {
        Editable editable = keywordInput.getEditableText();
        // A keyword of only spaces counts as empty and shows a toast instead of searching.
        if (editable == null || TextUtils.isEmpty(editable.toString().trim())) {
            AppUtil.makeToast(this, getString(R.string.wdb_input_keyword), 0).show();
        } else {
            String keyword = this.normalizeKeyword(editable.toString());
            // A typed search always sends group index -1 and origin "usr"; the caller supplies the
            // category.
            this.jumpToResult(keyword, -1, "usr", type);
            //ut
            Map<String, String> utParams = new HashMap<>();
            if (isShopSearch) {
                utParams.put("shop", keyword);
            } else {
                utParams.put("item", keyword);
            }
            WDUT.commitClickEvent("SS_confirm", utParams);
        }
    }

    /**
     * Returns null for empty or whitespace-only text and otherwise the normalized keyword. The
     * type-switch cases in onClick test for that null.
     */
    public String getKeyword() {
        Editable editable = this.keywordInput.getEditableText();
        String keyword = null;
        if (editable != null && !TextUtils.isEmpty(editable.toString().trim())) {
            keyword = this.normalizeKeyword(editable.toString());
        }

        return keyword;
    }

    /**
     *
     * @param origin 请求来源
     */
    public void jumpToResult(String keyword, int groupIndex, String origin, String category) {
        // finish runs first and also hides the keyboard; the result page is then opened from this
        // same activity.
        this.finish();
        Router.openSearchResult(this, keyword, groupIndex, origin, this.isShopSearch ? 1 : 0, category);
    }

    private String normalizeKeyword(String keyword) {
        // Trims the ends and collapses runs of the space character only, so "  red   shoes "
        // becomes "red shoes". Tabs and newlines are left as they are.
        return keyword.trim().replaceAll("( )+", " ");
    }

    private void clearInput() {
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
        // Search and Next are both treated as a submit with category "1". Returning true consumes
        // the action, so the keyboard does not act on it further.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT) {
            submitSearch("1");
            return true;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit builds a new fragment, even when the same kind is already showing. The check
        // uses the raw text, so spaces alone select suggestions.
        if (TextUtils.isEmpty(s.toString())) {
            showFragmentFor("replace_to_history");
        } else {
            showFragmentFor("replace_to_suggestion");
        }

        // INVISIBLE rather than GONE keeps the clear button's space, so the layout does not shift
        // while typing.
        clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_x:
                clearInput();
                break;
            case R.id.search_product:
                titleTypeView.setText(R.string.wdb_collect_commodity);
                keywordInput.setHint(commodityHint);
                typePopup.dismiss();
                isShopSearch = false;
                // The fragment is rebuilt after each type change so it receives the updated
                // searchType argument.
                if (getKeyword() == null) {
                    showFragmentFor("replace_to_history");
                } else {
                    showFragmentFor("replace_to_suggestion");
                }
                break;
            case R.id.search_shop:
                titleTypeView.setText(R.string.wdb_collect_shop);
                keywordInput.setHint(shopHint);
                typePopup.dismiss();
                isShopSearch = true;
                if (getKeyword() == null) {
                    showFragmentFor("replace_to_history");
                } else {
                    showFragmentFor("replace_to_suggestion");
                }
                break;
            case R.id.search:
                submitSearch("1");
                break;
        }
    }
    /**
     * Any argument other than the two known strings does nothing.
     */
    private void showFragmentFor(String argument) {
        if ("replace_to_suggestion".equals(argument)) {
            SearchFragment searchFragment = new SearchFragment();
            replaceFragment(searchFragment);
        } else if ("replace_to_history".equals(argument)) {
            SearchHistoryFragment historyFragment = new SearchHistoryFragment();
            replaceFragment(historyFragment);
        }
    }

    private void replaceFragment(Fragment fragment) {
        // The arguments are taken at the moment of the call, so the current isShopSearch value is
        // what the new fragment gets.
        fragment.setArguments(buildArguments());
        // commitAllowingStateLoss lets a replacement from a late text change go through even after
        // state has been saved; a destroyed manager skips it.
        if (!getSupportFragmentManager().isDestroyed()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, fragment)
                    .commitAllowingStateLoss();
        }
    }

    private Bundle buildArguments() {
        Bundle arguments = new Bundle();
        // Fragments read the shop flag from the "searchType" key.
        arguments.putBoolean("searchType", isShopSearch);
        return arguments;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The normal dispatch runs first and its result is returned unchanged, so hiding the
        // keyboard never consumes a touch.
        boolean result = super.dispatchTouchEvent(event);
        try{
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int[] leftTop = { 0, 0 };
                //获取内容区域在屏幕上的位置
                contentView.getLocationOnScreen(leftTop);
                float x = event.getX();
                float y = event.getY();
                // left and right hold the content view's top and bottom screen y. The test
                // requires y to be strictly between them and x strictly between the view's left
                // edge and that edge plus its width.
                float left = leftTop[1];
                float right = leftTop[1] + contentView.getHeight();
                if(right > y &&  y > left && x > leftTop[0] && x < leftTop[0] +contentView.getWidth()){
                    hideKeyboard();//触摸点落在内容区域内时收起键盘
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    final void showTypePopup() {
        LayoutInflater inflaterPopup = LayoutInflater.from(SearchNewActivity.this);
        final View vPopupWindow = inflaterPopup.inflate(R.layout.search_activity_popup, null);
        // The last argument makes the popup focusable. A non-null background drawable together
        // with setOutsideTouchable lets a tap outside close it.
        typePopup = new PopupWindow(vPopupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        typePopup.setContentView(vPopupWindow);
        typePopup.setBackgroundDrawable(new BitmapDrawable());
        typePopup.setOutsideTouchable(true);
        final LinearLayout searchProduct = (LinearLayout) vPopupWindow.findViewById(R.id.search_product);
        final LinearLayout searchShop = (LinearLayout) vPopupWindow.findViewById(R.id.search_shop);
        // Both choices go to this activity's onClick, which switches by view id.
        searchProduct.setOnClickListener(this);
        searchShop.setOnClickListener(this);

        // The popup opens below the title type view, shifted by 10 and 36 pixels.
        typePopup.showAsDropDown(titleTypeView, 10, 36);
    }
}
