/*
 * Shows search results for one or more keywords. Tabs are built from SearchTabConfig, and only the
 * selected tab's fragment sits in R.id.content. onCreate reads route params (mParams) into
 * mFilterInfo and fills the keyword list. It then draws the keyword bar, creates one fragment per
 * configured tab by reflection and opens the start tab. If a cached redirect rule matches the
 * keyword, it may jump to another page. The keywords list, mFilterInfo.keyword (the bar's joined
 * text), currentTag and fragmentList are shared state. Adding or removing a keyword redraws the
 * bar, marks every fragment for reload and reloads the visible one. Touch and key events go to the
 * current fragment before normal dispatch.
 */
package com.jalnelix.android.wdb.search.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.facebook.common.internal.Objects;
import com.fenvolin.lib.utils.DensityUtils;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil.DensityUtil;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.SearchTabConfig;
import com.jalnelix.android.wdb.search.fragment.searchproduct.SearchSayingFragment;
import com.jalnelix.android.wdb.search.fragment.searchproduct.SearchWholeFragment;
import com.jalnelix.android.wdb.search.fragment.searchproduct.base.SearchBaseFragment;
import com.jalnelix.android.wdb.search.fragment.searchproduct.base.SearchPageEventHandler;
import com.jalnelix.android.wdb.search.model.KeyWordRedirectList;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.SearchIntercept;
import com.jalnelix.android.wdb.search.model.TabBean;
import com.jalnelix.android.wdb.search.util.FootprintIdManager;
import com.jalnelix.android.wdb.search.util.ListUtil;
import com.jalnelix.android.wdb.search.util.SearchCacheAgent;
import com.jalnelix.android.wdb.search.util.SearchCacheManager;
import com.jalnelix.android.wdb.search.util.SearchTrackingHelper;
import com.jalnelix.android.wdb.search.view.process.HistoryProcessHeadView;
import com.vidan.android.navtomain.ActivityStore;
import melrelor.header.HeaderViewModel;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 搜索栏的展示图
 * 分为口令、全部、... tab
 */
public class SearchResultActivity extends DefaultActivity implements View.OnClickListener,
        SearchBaseFragment.KeywordActions {


    private List<SearchIntercept> searchIntercepts;

    /**
     * Every tab switch replaces R.id.content under this one tag, so only one tab fragment is
     * attached at a time.
     */
    private static final String TAG_FRAGMNET = "fragment";
    private HeaderViewModel mViewModel;
    public RelativeLayout titleBar;
    /**
     * Records whether the last ACTION_DOWN fell inside the title bar band; the later events of the
     * same gesture reuse this answer.
     */
    boolean isIn = false;
    /**
     * Reused buffer for getLocationOnScreen; getViewRawXY returns this same array rather than a
     * new one.
     */
    int[] location = new int[2];
    /**
     * Stays zero until the first getViewRawXY call, which sets it to 44dp in pixels.
     */
    int titleHeight;
    //当前tab
    private String currentTag = "";
    /**
     * Runs parallel to fragmentList: initFragment adds a key only when it also adds that tab's
     * fragment.
     */
    private List<String> tabKeyList;
    /**
     * Looked up by the position SearchTabConfig gives for a tab key, then clamped to the list
     * bounds by getFragmentByPosition.
     */
    private List<SearchBaseFragment> fragmentList;
    /**
     * Its keyword field is rewritten by setKeywords with the bar's joined text, and getKeyword
     * returns it.
     */
    private SearchFilterInfo mFilterInfo;
    private ImageView mCleanSearchView;
    /**
     * Scroll strip that wraps keywordsContent; a single tap on it opens the search input page.
     */
    private HorizontalScrollView horizontal;

    /**
     * Holds one TextView per keyword, and getSearchText reads their texts back in order.
     */
    private LinearLayout keywordsContent;

    /**
     * Opens the search input page with the bar's joined text and the current tab, marked as coming
     * from "searchResult". It then resets the current fragment's load state.
     */
    private void goToSearchNewPage() {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", getSearchText());
        params.put("tab", currentTag);
        fillFrom(params);
        WDBRoute.searchNew(SearchResultActivity.this, params);
        getCurrentFragment().resetLoadState();
    }

    /**
     * One shared listener for the plain single-keyword view, so tapping the text goes back to the
     * input page.
     */
    private View.OnClickListener goToSearchNewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goToSearchNewPage();
        }
    };


    /**
     * Order matters here. initViews must run before initStatusBar and initViewClick, which use
     * titleBar, horizontal and mCleanSearchView. initFragment must run before initTab, so
     * setTargetFragment has fragments to show. getFilterInfo must run before initKeywords, which
     * may fall back to mFilterInfo.keyword.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Passing null instead of savedInstanceState means no saved fragment state is restored;
        // initFragment builds the tab fragments fresh.
        super.onCreate(null);
        setContentView(R.layout.wdb_search_activity_search_result);

        // Reset here and again in onDestroy, so each result page starts and ends with a fresh
        // footprint id.
        FootprintIdManager.getInstance().resetFootprintId();
        initVM();
        initViews();
        initStatusBar();
        initViewClick();
        initFragment();
        mFilterInfo = getFilterInfo();
        initKeywords();
        setKeywords();
        // This runs after setKeywords(), so an empty keyword leaves the clear button hidden.
        if (TextUtils.isEmpty(mFilterInfo.keyword)) {
            mCleanSearchView.setVisibility(View.INVISIBLE);
        }
        initTab();
        // Stores the first keyword string, after setKeywords has joined any several keywords with
        // spaces.
        saveSuggestData(mFilterInfo.keyword);
        initPageProperties();
        // Runs once the page is built; a matching redirect rule opens another page and may close
        // this one.
        judgeIntercept();
        // Paired with decreaseNum in onDestroy.
        HistoryProcessHeadView.increaseNum();
    }

    private void initVM() {
        mViewModel = ViewModelProviders.of(this).get(HeaderViewModel.class);
    }

    private List<String> keywords = new ArrayList<>();

    /**
     * A "keywords" param is split on "~", so "red~shoes" becomes two keywords shown as removable
     * tags. Otherwise the single keyword from the filter info is used.
     */
    private void initKeywords() {
        if (mParams != null && mParams.containsKey("keywords")) {
            String keywordStr = mParams.get("keywords");
            keywords.addAll(Arrays.asList(keywordStr.split("~")));
        } else {
            keywords.add(mFilterInfo.keyword);
        }
    }

    /**
     * Skipped when shouldNotIntercept is "1". Rules are checked in order, and only the first rule
     * whose keyword list matches is followed.
     */
    private void judgeIntercept() {
        String shouldNotIntercept = mParams.get("shouldNotIntercept");
        KeyWordRedirectList keyWordRedirectList = SearchCacheManager.getInstance().getData();
        if (keyWordRedirectList != null && !ListUtil.isEmpty(keyWordRedirectList.keyWordRedirectList)
                && !"1".equals(shouldNotIntercept)) {
            for (KeyWordRedirectList.KeyWordRedirectBean bean : keyWordRedirectList.keyWordRedirectList) {
                if (judgeKeyword(bean.keyWords, mFilterInfo.keyword)) {
                    Uri.Builder uriBuilder = Uri.parse(bean.redirectUrl).buildUpon();
                    try {
                        // The current keyword is added to the redirect URL as the keyWord query
                        // parameter.
                        uriBuilder.appendQueryParameter("keyWord", mFilterInfo.keyword);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Nav.from(SearchResultActivity.this).toUri(uriBuilder.build().toString());
                    // When mode is true this page closes; otherwise it stays under the redirected
                    // page.
                    if (bean.mode) {
                        finish();
                    }
                    return;
                }
            }
        }
    }


    /**
     * One keyword shows as plain text with the clear button visible. Two or more show as removable
     * tags with the clear button GONE. An empty list leaves the bar empty and mFilterInfo.keyword
     * unchanged.
     */
    private void setKeywords() {
        keywordsContent.removeAllViews();
        if (!keywords.isEmpty()) {
            if (keywords.size() == 1) {
                keywordsContent.addView(getSearchView(keywords.get(0), false, 0));
                mCleanSearchView.setVisibility(View.VISIBLE);
            } else {
                for (int i = 0; i < keywords.size(); i++) {
                    keywordsContent.addView(getSearchView(keywords.get(i), true, i));
                }
                mCleanSearchView.setVisibility(View.GONE);
            }
            // Reads the text back from the views just added, e.g. ["red","shoes"] becomes "red
            // shoes".
            mFilterInfo.keyword = getSearchText();
        }
    }

    /**
     * No space goes before the first non-empty text; every child is cast to TextView, as
     * getSearchView builds them.
     */
    private String getSearchText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keywordsContent.getChildCount(); i++) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append(" ");
            }
            sb.append(((TextView) keywordsContent.getChildAt(i)).getText());
        }
        return sb.toString();
    }

    /**
     * Builds one 27dp-high single-line label. A tag gets a background, a close icon on the right,
     * 10dp side padding and a 6dp left margin except at index 0. Plain text gets no background and
     * a 10dp left margin.
     */
    private View getSearchView(final String keyword, final boolean isTag, int index) {
        TextView textView = new TextView(this);
        textView.setTextColor(0xFF373C43);
        textView.setText(keyword);
        textView.setTextSize(14f);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        textView.setSingleLine();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 27f));
        if (isTag) {
            textView.setBackgroundResource(R.drawable.wdb_search_bg_input_text_tag);
            textView.setCompoundDrawablePadding(DensityUtil.dip2px(this, 9f));
            int padding = DensityUtil.dip2px(this, 10f);
            textView.setPadding(padding, 0, padding, 0);
            Drawable closeDrawable = getResources().getDrawable(R.drawable.wdb_search_input_text_tag_close);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first.
            closeDrawable.setBounds(0, 0, closeDrawable.getMinimumWidth(), closeDrawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, closeDrawable, null);
            layoutParams.setMargins(index == 0 ? 0 : DensityUtil.dip2px(this, 6f), 0, 0, 0);
        } else {
            layoutParams.setMargins(DensityUtil.dip2px(this, 10f), 0, 0, 0);
            textView.setBackgroundColor(0);
        }
        textView.setLayoutParams(layoutParams);
        if (!isTag) {
            textView.setOnClickListener(goToSearchNewOnClickListener);
        } else {
            // A tap anywhere on the tag removes the first equal keyword. It then redraws the bar,
            // marks all fragments for reload and reloads the visible one. If one keyword is left,
            // the bar switches back to plain text.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keywords.remove(keyword);
                    setKeywords();
                    setAllFragmentRefresh();
                    refreshCurrentFragment();
                }
            });
        }
        return textView;
    }

    /**
     * Returns true when any non-empty rule entry matches, so an empty entry never matches; a null
     * or empty list gives false.
     */
    private boolean judgeKeyword(List<String> keywords, String keyword) {
        if (keywords != null && keywords.size() > 0) {
            for (String k : keywords) {
                if (judgeKeyword(k, keyword) && !TextUtils.isEmpty(k)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks exact equality first, then both empty, then uses keyWords as a regex that must match
     * the whole keyword. For example, "shoe.*" matches "shoes" but not "red shoes". Any exception
     * from the pattern or input gives false.
     */
    private boolean judgeKeyword(String keyWords, String keyword) {
        if (Objects.equal(keyWords, keyword)) {
            return true;
        }
        if (TextUtils.isEmpty(keyWords) && TextUtils.isEmpty(keyword)) {
            return true;
        }
        try {
            if (TextUtils.isEmpty(keyWords)) {
                return false;
            }
            if (Pattern.matches(keyWords, keyword)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Uses currentTag, so this must run after initTab. source and keyWord are sent only when
     * non-empty; search_wfr and from are sent as they are.
     */
    private void initPageProperties() {
        HashMap<String, String> props = new HashMap<>(5);
        props.put("tabName", currentTag);
        if (mParams != null && !TextUtils.isEmpty(mParams.get("source"))) {
            props.put("source", mParams.get("source"));
        }
        if (mFilterInfo != null && !TextUtils.isEmpty(mFilterInfo.keyword)) {
            props.put("keyWord", mFilterInfo.keyword);
        }
        props.put("search_wfr", mParams.get("search_wfr"));
        props.put("from", mParams.get("from"));
        SearchTrackingHelper.sendPageProperties(this, props);
    }

    /**
     * The whole tab, when configured, overrides the requested tab. For example, tab "saying" still
     * opens WHOLE_TAB when that tab exists.
     */
    private void initTab() {
        String tab = getPosition();
        if (SearchTabConfig.getInstance().hasTab(SearchTabConfig.WHOLE_TAB)) {
            tab = SearchTabConfig.WHOLE_TAB;
        }
        setTargetFragment(tab);
        HashMap<String, String> props = new HashMap<>(2);
        props.put("first_tabName", tab);
        SearchTrackingHelper.sendPageProperties(this, props);

    }

    /**
     * A missing tab param becomes "", which setTargetFragment replaces with the first tab key.
     */
    private String getPosition() {
        String tab = mParams.get("tab");
        if (tab == null) {
            tab = "";
        }
        return tab;
    }

    /**
     * A failure in SybeZa is ignored so the history entry is still saved.
     */
    private void saveSuggestData(String keyword) {
        try {
            SybeZa.INSTANCE.getDelegate().matchKeyword(this, keyword);
        } catch (Exception e) {

        }
        // Recorded under the PRODUCT cache type; onStop writes that cache out.
        SearchCacheAgent.getInstance().addSearchItem(this, keyword, SearchCacheAgent.CacheType.PRODUCT.name());
    }


    @Override
    public void onStop() {
        // Writes the product history cache each time the page stops, before the normal stop
        // handling.
        SearchCacheAgent.getInstance().saveSuggestCache(this, SearchCacheAgent.CacheType.PRODUCT.name());
        super.onStop();
    }

    /**
     * Keeps the existing object but clears it and refills it from mParams; with no params it
     * returns the object unchanged.
     */
    private SearchFilterInfo getFilterInfo() {
        if (mFilterInfo == null) {
            mFilterInfo = new SearchFilterInfo();
        }
        if (mParams != null) {
            mFilterInfo.clearData();
            mFilterInfo.setDataFromMap(mParams);
        }
        return mFilterInfo;
    }

    private void initViews() {
        titleBar = findViewById(R.id.top);
        horizontal = findViewById(R.id.horizontal);
        keywordsContent = findViewById(R.id.search_keywords_content);
        mCleanSearchView = findViewById(R.id.search_x);
    }

    /**
     * From KitKat on, the title bar grows by the status bar height, and the view model gets both
     * that height and the new bar height.
     */
    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int height = WDBStatusBarUtils.getStatusBarHeight(AppUtil.getAppContext());
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            rl.height += height;
            mViewModel.setBaseAndOffset(height, rl.height);
        }
        // The empty click listener makes the title bar clickable, so taps on it are used up there.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Each configured tab class is created through its public no-arg constructor. Classes that are
     * not SearchBaseFragment, or that fail to build, are skipped and their errors printed.
     */
    private void initFragment() {
        fragmentList = new ArrayList<>();
        tabKeyList = new ArrayList<>();
        Collection<TabBean> tabs = SearchTabConfig.getInstance().getTabList().values();
        for (TabBean tab : tabs) {
            try {
                Constructor constructor = tab.clazz.getConstructor();
                if (constructor != null) {
                    constructor.setAccessible(true);
                    Object obj = constructor.newInstance();
                    if (obj instanceof SearchBaseFragment) {
                        fragmentList.add((SearchBaseFragment) obj);
                        tabKeyList.add(tab.key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void initViewClick() {
        View backView = findViewById(R.id.back);
        backView.setOnClickListener(mBackListener);
        mCleanSearchView.setOnClickListener(this);
        // Only a single tap, not a scroll, on the keyword strip opens the search input page; the
        // detector's result decides whether the event counts as handled.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                goToSearchNewPage();
                return super.onSingleTapUp(e);
            }
        });
        horizontal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }


    /**
     * currentTag becomes tag if it is a known key, otherwise the first key; tag is kept as-is when
     * there are no keys. The fragment position comes from the tag argument and is clamped by
     * getFragmentByPosition.
     */
    public void setTargetFragment(String tag) {

        if (tabKeyList != null && tabKeyList.size() > 0) {
            if (tabKeyList.contains(tag)) {
                currentTag = tag;
            } else {
                currentTag = tabKeyList.get(0);
            }
        } else {
            currentTag = tag;
        }
        // currentTag is still updated, but no transaction runs on a finishing activity.
        if (isFinishing()) {
            return;
        }
        int targetPosition = SearchTabConfig.getInstance().getPosition(tag);
        // commitAllowingStateLoss lets this commit run even after state has been saved, without
        // throwing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, getFragmentByPosition(targetPosition), TAG_FRAGMNET)
                .commitAllowingStateLoss();
        // A status bar style of 1 picks the dark translucent theme; any other value picks the
        // light one.
        if (getFragmentByPosition(targetPosition).getStatusBarStyle() == 1) {
            WDBStatusBarUtils.setDarkThemeTranslucent(this, 0);
        } else {
            WDBStatusBarUtils.setLightThemeTranslucent(this, 0);
        }
    }

    /**
     * Same selection as setTargetFragment, but it aims at the saying tab and falls back to the
     * first key. topFeedId is handed to either a saying or a whole fragment before it is shown.
     */
    public void goSayingTabByTopFeedId(String topFeedId) {

        if (tabKeyList != null && tabKeyList.size() > 0) {
            if (tabKeyList.contains(SearchTabConfig.SAYING_TAB)) {
                currentTag = SearchTabConfig.SAYING_TAB;
            } else {
                currentTag = tabKeyList.get(0);
            }
        } else {
            currentTag = SearchTabConfig.SAYING_TAB;//口令tab类型
        }
        if (isFinishing()) {
            return;
        }
        int targetPosition = SearchTabConfig.getInstance().getPosition(currentTag);
        SearchBaseFragment sayingFragment = getFragmentByPosition(targetPosition);
        if (sayingFragment instanceof SearchSayingFragment) {
            ((SearchSayingFragment) sayingFragment).setTargetTab(topFeedId);
        } else if (sayingFragment instanceof SearchWholeFragment) {
            ((SearchWholeFragment) sayingFragment).setTargetTab(topFeedId);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, sayingFragment, TAG_FRAGMNET)
                .commitAllowingStateLoss();
        if (sayingFragment.getStatusBarStyle() == 1) {
            WDBStatusBarUtils.setDarkThemeTranslucent(this, 0);
        } else {
            WDBStatusBarUtils.setLightThemeTranslucent(this, 0);
        }
    }


    /**
     * 由当前 fragment 决定是否支持侧滑返回
     */
    public boolean supportSlideBack() {
        return getCurrentFragment().shouldInterceptBack();
    }

    /**
     * On ACTION_DOWN it checks that raw Y lies strictly inside the 44dp band below the title bar's
     * top. For example, with top 0 and 132px at 3x density, y=100 is inside. Later events of the
     * gesture reuse that answer.
     */
    private boolean isInScroll(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int[] lo = getViewRawXY(titleBar);
            isIn = lo[1] < event.getRawY() && lo[1] + titleHeight > event.getRawY();
            return isIn;
        }

        return isIn;
    }

    private int[] getViewRawXY(View v) {
        if (titleHeight == 0) {
            titleHeight = DensityUtils.dip2px(this, 44);
        }
        v.getLocationOnScreen(location);
        return location;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gestures that began in the title bar band are not forwarded; every event still goes to
        // normal dispatch.
        if (!isInScroll(ev)) {
            getCurrentFragment().onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // If the fragment's onBackKeyEvent returns true, normal key dispatch is skipped.
        return getCurrentFragment().onBackKeyEvent(event) || super.dispatchKeyEvent(event);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The current fragment can consume a key press before the activity's own handling.
        if (getCurrentFragment().onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Every fragment is marked for reload, but only fragments that report isInited are told about
     * the status change now. Any exception is printed and ignored.
     */
    @Override
    public void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        try {
            super.changeLoginStatusNotify(status);
            for (int i = 0; i < fragmentList.size(); i++) {
                SearchBaseFragment fragment = fragmentList.get(i);
                fragment.pendingReload = true;
                if (fragment.isInited()) {
                    fragment.changeLoginStatusNotify(status);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private SearchPageEventHandler getCurrentFragment() {
        return getFragmentByPosition(getSelectedTabPosition());
    }

    /**
     * Clamps into range. For example, with 3 fragments, -1 becomes 0 and 5 becomes 2. fragmentList
     * must not be empty.
     */
    private SearchBaseFragment getFragmentByPosition(int position) {
        if (position < 0) {
            position = 0;
        }
        if (position > fragmentList.size() - 1) {
            position = fragmentList.size() - 1;
        }
        return fragmentList.get(position);
    }

    @Override
    public void onClick(View v) {
        // ClickUtils.isFastClick drops rapid repeated clicks.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.search_x) {
            // The clear button opens the search input page with an empty keyword and the current
            // tab.
            Map<String, String> params = new HashMap<>();
            params.put("keyword", "");
            params.put("tab", currentTag);
            fillFrom(params);
            WDBRoute.searchNew(SearchResultActivity.this, params);
        }
    }

    private void fillFrom(Map<String, String> params) {
        params.put("from", "searchResult");
    }

    @Override
    public void goToTab(String tab) {
        setTargetFragment(tab);
    }

    @Override
    public void addKeywords(String keyword) {
        // Ignores duplicates. The post waits until the new tag is laid out, and scrolling to
        // Integer.MAX_VALUE clamps to the end so the new tag shows.
        if (!keywords.contains(keyword)) {
            keywords.add(keyword);
            setKeywords();
            setAllFragmentRefresh();
            refreshCurrentFragment();
            horizontal.post(new Runnable() {
                @Override
                public void run() {
                    horizontal.smoothScrollTo(Integer.MAX_VALUE, 0);
                }
            });
        }
    }

    @Override
    public void replaceKeywords(String keyword) {
        // Always reloads, even when the new keyword equals the old one.
        keywords.clear();
        keywords.add(keyword);
        setKeywords();
        setAllFragmentRefresh();
        refreshCurrentFragment();
        horizontal.post(new Runnable() {
            @Override
            public void run() {
                horizontal.smoothScrollTo(Integer.MAX_VALUE, 0);
            }
        });
    }

    private void refreshCurrentFragment() {
        SearchBaseFragment fragment = getFragmentByPosition(getSelectedTabPosition());
        // Reloads the visible tab from page 0 with the current keywords.
        fragment.loadData(0);
    }

    private void setAllFragmentRefresh() {
        for (int i = 0; i < fragmentList.size(); i++) {
            SearchBaseFragment fragment = getFragmentByPosition(i);
            // Marks each fragment, the visible one included.
            fragment.pendingReload = true;
        }
    }

    @Override
    public String getKeyword() {
        // Returns the bar's space-joined text, which setKeywords keeps up to date.
        return mFilterInfo.keyword;
    }

    private int getSelectedTabPosition() {
        return SearchTabConfig.getInstance().getPosition(currentTag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with increaseNum in onCreate.
        HistoryProcessHeadView.decreaseNum();
        FootprintIdManager.getInstance().resetFootprintId();
    }

    @Override
    public void finish() {
        // ActivityStore is told about the task before the activity finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Recorded after the launch; startActivityIfNeeded below records before launching.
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
