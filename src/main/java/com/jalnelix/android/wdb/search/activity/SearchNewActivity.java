/*
 * Hosts a search input screen that swaps between a history fragment, shown while the box is empty,
 * and a suggestion fragment, shown while it has text, inside the suggest_content container.
 * onCreate reads launch values such as keyword, shadowWord and jumpUrl from mParams, fills the
 * box, sets the hint and records exposure events. Text changes go through afterTextChanged to
 * replaceFragment, which either refreshes the already added fragment or commits a replace
 * transaction. A search, started from the button or the keyboard action, ends in clickSearch,
 * which logs a click event and then opens jumpUrl, a static H5 page or a result page. It finishes
 * an earlier result activity when one sits second from the top of the launched list.
 */
package com.jalnelix.android.wdb.search.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.fenvolin.compat.BaseApplication;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.SearchTabConfig;
import com.jalnelix.android.wdb.search.fragment.process.SearchHistoryFragment;
import com.jalnelix.android.wdb.search.fragment.process.SearchSuggestionFragment;
import com.jalnelix.android.wdb.search.util.SearchResultNavigator;
import com.jalnelix.android.wdb.search.util.SearchTrackingHelper;
import com.jalnelix.android.wdb.search.view.process.HistoryProcessHeadView;
import com.vidan.android.navtomain.ActivityStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import melrelor.track2.SearchSource;

/**
 * Acts as its own text watcher, click listener and editor action listener, so every input event in
 * the search box comes back to methods of this class.
 */
public class SearchNewActivity extends DefaultActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    public static final String ACTION_REPLACE_TO_HISTORY    = "replace_to_history";
    public static final String ACTION_REPLACE_TO_SUGGESTION = "replace_to_suggestion";

    /**
     * Views come from findViews, so they are null until it has run in onCreate.
     */
    private EditText           mSearchET;
    private TextView           mSearchBut;
    private ImageView          mCleanSearchView;
    private View               mSuggestContent;
    private String             mHintString;
    private SearchHistoryFragment mSearchHistoryFragment;
    private SearchSuggestionFragment mSearchSuggestionFragment;

    /**
     * Launch values copied from mParams in initTab; shadowWord is a suggested keyword shown as the
     * hint, and the other four travel with it in tracking events and in clickSearch.
     */
    private String shadowWord;
    private String materialKey;
    private String materialId;
    private String jumpUrl;
    private String from;

    /**
     * The order of calls matters: findViews must run before initKeyET and initTab, which use
     * mSearchET. initDefHint must set mHintString before initTab reads it. initClick attaches the
     * text watcher before initKeyET calls setText, so a preset keyword also fires
     * afterTextChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_search_activity_pager);
        initFragment();
        findViews();
        initDefHint();
        initClick();
        initKeyET();
        initTab();
        // Paired with decreaseNum in onDestroy, so each created instance is counted once and
        // released once.
        HistoryProcessHeadView.increaseNum();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only makes sure mParams is not null; values from the new intent are not read again, so
        // the box and hint keep their first state.
        if (mParams == null) {
            mParams = new ArrayMap<>();
        }
    }

    private void initFragment() {
        // The tab config must be set up before any replaceFragment call, because those calls ask
        // it whether WHOLE_TAB exists.
        SearchTabConfig.getInstance().init(this);
        mSearchHistoryFragment = new SearchHistoryFragment();
        mSearchSuggestionFragment = new SearchSuggestionFragment();
    }

    /**
     * Picks the fragment from the current box text. For example, "abc" shows suggestions, while ""
     * shows history with reload allowed.
     */
    private void initContent() {
        Editable text = mSearchET.getText();
        if (!TextUtils.isEmpty(text.toString())) {
            replaceFragment(ACTION_REPLACE_TO_SUGGESTION);
        } else {
            replaceFragment(ACTION_REPLACE_TO_HISTORY);
        }

    }

    /**
     * Same choice as initContent, except that history is passed isReload false, so it is always
     * replaced rather than reloaded in place.
     */
    private void updateContent() {
        Editable text = mSearchET.getText();
        if (!TextUtils.isEmpty(text.toString())) {
            replaceFragment(ACTION_REPLACE_TO_SUGGESTION);
        } else {
            replaceFragment(ACTION_REPLACE_TO_HISTORY, false);
        }
    }

    private void initKeyET() {
        // Null and empty are kept apart: null leaves the box untouched, while "" is set as text
        // but still leads to the history fragment.
        String keyString = mParams.get("keyword");
        if (keyString != null) {
            mSearchET.setText(keyString);
            // Puts the cursor after the last character so typing continues the preset keyword.
            mSearchET.setSelection(mSearchET.getText().length());
        }

        if (keyString != null && !keyString.isEmpty()) {
            replaceFragment(ACTION_REPLACE_TO_SUGGESTION);
        } else {
            replaceFragment(ACTION_REPLACE_TO_HISTORY);
        }
    }

    private void initClick() {
        findViewById(R.id.back).setOnClickListener(mBackListener);
        mCleanSearchView.setOnClickListener(this);
        mSearchBut.setOnClickListener(this);
        mSearchET.addTextChangedListener(this);
        mSearchET.setOnEditorActionListener(this);

    }

    private void initTab() {
        shadowWord = mParams.get("shadowWord");
        materialKey = mParams.get("materialKey");
        materialId = mParams.get("materialId");
        jumpUrl = mParams.get("jumpUrl");
        from = mParams.get("from");

        // With a shadowWord, the hint shows it and a separate SS_confirm exposure carries the
        // material fields; otherwise the default hint from initDefHint is used.
        if (!TextUtils.isEmpty(shadowWord)) {
            mSearchET.setHint(shadowWord);
            HashMap<String, String> properties = new HashMap<>();
            properties.put("materialKey", materialKey);
            properties.put("actionName", "rs_search");
            properties.put("materialId", materialId);
            properties.put("shadowWord", shadowWord);
            properties.put("from", from);
            WDUT.trackExposure(properties, WDUT.getCurPage(), "SS_confirm");
        } else {
            mSearchET.setHint(mHintString);
        }

        // The SS_show exposure is sent on every create, whether or not a shadowWord was passed.
        HashMap<String, String> pvBundle = new HashMap<>();
        pvBundle.put("from", from);
        WDUT.trackExposure(pvBundle, WDUT.getCurPage(), "SS_show");

        // Runs last so the fragment choice reflects any keyword already placed in the box by
        // initKeyET.
        initContent();

    }

    private void findViews() {
        mSearchET = findViewById(R.id.search_keyword);
        mSearchBut = findViewById(R.id.search);
        FontUtils.changeViewFont(mSearchBut, Typeface.BOLD);
        mCleanSearchView = findViewById(R.id.search_x);
        mSuggestContent = findView(R.id.suggest_content);

        VIcon backVIcon = findViewById(R.id.back_vicon);
        backVIcon.setSize(24.0F);
        backVIcon.setColor(Color.BLACK);
        // Icon glyphs are given as character entities for VIcon to render; the second icon keeps
        // its default size.
        backVIcon.setIconData("&#xe72e;");

        VIcon searchIconVIcon = findViewById(R.id.img_search_icon);
        searchIconVIcon.setColor(0xFF999999);
        searchIconVIcon.setIconData("&#xe79e;");
    }


    private void hideInputMethod() {
        // Any exception while hiding the keyboard is printed and swallowed, so callers such as
        // dispatchTouchEvent continue normally.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.hideSoftInputFromWindow(mSearchET.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus and the soft keyboard are requested on every resume, including a return from a
        // result page, not only on first show.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (null != imm) {
            mSearchET.requestFocus();
            imm.showSoftInput(mSearchET, 0);
        }
        SearchTrackingHelper.sendPageProperties(this, new HashMap<String, String>(2));
    }

    private void initDefHint() {
        mHintString = "输入关键词";
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, using the decor view's token rather than the edit text's, so
        // the keyboard is hidden whatever view holds focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        ActivityStore.detectAppTask(this);
    }

    /**
     * 获取输入的搜索关键字（去掉首尾空格并合并连续空格）
     *
     * @return output String
     */
    public String getInputKeyword() {
        Editable keyLength = mSearchET.getEditableText();
        // A null editable gives "", which clickSearch treats as empty input.
        return keyLength == null ? "" : processKeyword(keyLength.toString());
    }

    private String processKeyword(String keyword) {
        // Only the space character is collapsed; tabs and other whitespace inside the text stay as
        // they are. For example, "  red   shoe " becomes "red shoe".
        return keyword.trim().replaceAll("( )+", " ");
    }

    private void onCleanSearch() {
        // Setting empty text fires afterTextChanged, which switches to history and hides the clear
        // button.
        mSearchET.setText("");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the search and next keyboard actions start a search; returning true consumes the
        // action so the IME does not also move focus.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT) {
            clickSearch(SearchSource.INPUT_SEARCH, false);
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, so typing the first character adds suggestions and deleting the last
        // one swaps back to history.
        if (TextUtils.isEmpty(s.toString())) {
            replaceFragment(ACTION_REPLACE_TO_HISTORY);
        } else {
            replaceFragment(ACTION_REPLACE_TO_SUGGESTION);
        }
        // INVISIBLE rather than GONE keeps the button's space, so the box width does not change as
        // text appears.
        mCleanSearchView.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search) {
            // The true flag records position "0" in the click event, while the keyboard path sends
            // "1".
            clickSearch(SearchSource.INPUT_SEARCH, true);
        } else if (id == R.id.search_x) {
            onCleanSearch();
        }
    }

    /**
     * For suggestions, an added fragment is refreshed and otherwise replaced in. For history,
     * reload needs both isAdded and isReload, and any other case commits a new replace. Both
     * branches choose WHOLE_TAB when the config has it and otherwise PRODUCT_TAB; any other
     * actionType does nothing.
     */
    private void replaceFragment(String actionType, boolean isReload) {
        if (ACTION_REPLACE_TO_SUGGESTION.equals(actionType)) {
            if (SearchTabConfig.getInstance().hasTab(SearchTabConfig.WHOLE_TAB)) {
                mSearchSuggestionFragment.setSearchType(SearchTabConfig.WHOLE_TAB);
            } else {
                mSearchSuggestionFragment.setSearchType(SearchTabConfig.PRODUCT_TAB);
            }
            if (mSearchSuggestionFragment.isAdded()) {
                mSearchSuggestionFragment.refresh();
            } else {
                replace(mSearchSuggestionFragment);
            }
        } else if (ACTION_REPLACE_TO_HISTORY.equals(actionType)) {
            if (SearchTabConfig.getInstance().hasTab(SearchTabConfig.WHOLE_TAB)) {
                mSearchHistoryFragment.setSearchTag2(SearchTabConfig.WHOLE_TAB);
            } else {
                mSearchHistoryFragment.setSearchTag2(SearchTabConfig.PRODUCT_TAB);
            }
            if (mSearchHistoryFragment.isAdded() && isReload) {
                mSearchHistoryFragment.reload();
            } else {
                replace(mSearchHistoryFragment);
            }
        }
    }

    private void replaceFragment(String actionType) {
        replaceFragment(actionType, true);
    }

    private void replace(Fragment fragment) {
        // setArguments is only allowed before state is saved, so the arguments are skipped once
        // the fragment's state has been saved.
        if (!fragment.isStateSaved()) {
            fragment.setArguments(getArguments());
        }
        if (!getSupportFragmentManager().isDestroyed()) {
            // commitAllowingStateLoss lets this run after onSaveInstanceState without throwing, at
            // the cost of the transaction possibly not being restored.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.suggest_content, fragment)
                    .commitAllowingStateLoss();
        }
    }


    /**
     * Every fragment placed by replace gets a fresh bundle holding searchType false.
     */
    private Bundle getArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("searchType", false);
        return bundle;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is always dispatched first and its result returned unchanged; the check below
        // only adds keyboard hiding.
        boolean tch = super.dispatchTouchEvent(ev);
        try {
            // An up or move event inside the suggest area hides the keyboard, so scrolling or
            // tapping the list dismisses it.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (isIn(mSuggestContent, ev) || isIn(mSuggestContent, ev)) {
                    hideInputMethod();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tch;
    }

    private boolean isIn(View iv, MotionEvent ev) {
        int[] p = new int[2];
        float x = ev.getX();
        float y = ev.getY();
        iv.getLocationOnScreen(p);
        // Strict comparisons exclude points exactly on the view's edges.
        return y > p[1] && y < (p[1] + iv.getHeight())
                && x > p[0] && x < (p[0] + iv.getWidth());
    }

    public void goSearch(String key, int categoryId, String eventName) {
        if (SearchTabConfig.getInstance().hasTab(SearchTabConfig.WHOLE_TAB)) {
            goSearch(key, categoryId, eventName, SearchTabConfig.WHOLE_TAB);
        } else {
            goSearch(key, categoryId, eventName, SearchTabConfig.PRODUCT_TAB);
        }
    }

    /**
     * Any result activity second from the top is finished first, before either kind of navigation.
     */
    public void goSearch(String key, int categoryId, String eventName, String type) {
        finishLastSearchResultActivity();

        // Only a key that starts with http and matches the whole pattern opens as a static H5
        // page; any other text, including other URLs, goes to the result navigator with the from
        // value.
        if ((key.startsWith("http") || key.startsWith("https")) && Pattern.compile("^(http|https)://*([?|#|/|:].*)?$").matcher(key).matches()) {
            HybridClient.toStaticH5(this, key);
        } else {
            SearchResultNavigator.navigate(this, key, categoryId, type, eventName, from);
        }
    }

    private void clickSearch(String eventName, boolean isSearchButton) {
        String realKey = getInputKeyword();

        // Fails only when both the typed keyword and shadowWord are empty, so an empty box can
        // still search with the hint word.
        if (TextUtils.isEmpty(realKey) && TextUtils.isEmpty(shadowWord)) {
            ToastManager.appDefaultToast(this, getString(R.string.wdb_search_input_keyword));
            return ;
        }

        Map<String, String> properties = new HashMap<>();

        // Typed text wins over shadowWord; type "1" marks a hint word search and adds the material
        // fields, while type "0" marks a typed keyword.
        properties.put("keyWord", TextUtils.isEmpty(realKey) ? shadowWord : realKey);
        properties.put("position", isSearchButton ? "0" : "1");
        properties.put("from", from);
        if (TextUtils.isEmpty(realKey)) {
            properties.put("type", "1");
            properties.put("materialKey", materialKey);
            properties.put("materialId", materialId);
            properties.put("jumpUrl", jumpUrl);
        } else {
            properties.put("type", "0");
        }
        WDUT.commitClickEvent("SS_confirm", properties);
        try {
            hideInputMethod();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Order of choice: an empty box with shadowWord and jumpUrl opens jumpUrl directly, typed
        // text searches with the given event name, and otherwise shadowWord is searched under
        // SHADOW_WORD_SEARCH. Category -1 is passed on both search paths.
        if (TextUtils.isEmpty(realKey) && !TextUtils.isEmpty(shadowWord) && !TextUtils.isEmpty(jumpUrl)) {
            Nav.from(this)
                    .toUri(jumpUrl);
        } else if (!TextUtils.isEmpty(realKey)) {
            goSearch(realKey, -1, eventName);
        } else {
            goSearch(shadowWord, -1, SearchSource.SHADOW_WORD_SEARCH);
        }
    }

    private void finishLastSearchResultActivity() {
        // Returns early when the application is not a BaseApplication or its launched list is
        // empty, so other apps and empty lists are left alone.
        if (!(getApplication() instanceof BaseApplication)
                || CollectionUtil.isEmpty(((BaseApplication) getApplication()).getLaunchedActivityList())) {
            return;
        }

        List<WeakReference<Activity>> launchedActivityList = ((BaseApplication) getApplication()).getLaunchedActivityList();
        int size = launchedActivityList.size();
        // The entry at size minus 2 is the one below the top of the list; with fewer than two
        // entries nothing is finished.
        if (size >= 2) {
            if (launchedActivityList.get(size - 2).get() instanceof SearchResultActivity) {
                launchedActivityList.get(size - 2).get().finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances increaseNum from onCreate.
        HistoryProcessHeadView.decreaseNum();
    }

    // 启动下一个页面后通知 ActivityStore
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Records the start after super, so the call happens once the launch request has been
        // made.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);

        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int minDuration, Bundle options) {
        // Unlike the other start overrides, this records before calling super, so it is noted even
        // when super returns false and nothing starts.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, minDuration, options);
    }
}
