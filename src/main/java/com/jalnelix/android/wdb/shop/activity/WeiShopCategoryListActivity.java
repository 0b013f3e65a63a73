/*
 * Shows a shop's category list under a search box. The shop id comes from the intent extra or,
 * failing that, the inherited mParams map. Once it is known, initData builds a CategoryAdapter,
 * adds an all-categories header and requests the category tree. While the request runs the list is
 * hidden behind the loading view; the result fills the adapter, and the error is toasted only in
 * debug builds. Search sends a trimmed keyword with its spaces collapsed to the in-shop search
 * result route, and lifting a finger over the list hides the keyboard.
 */
package com.jalnelix.android.wdb.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.util.Builder;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.request.CategoryListRequest;
import com.jalnelix.android.wdb.shop.response.CategoryListResponseV1;
import com.jalnelix.android.wdb.shop.thor.BaseShopThorLifecycleCallback;
import com.jalnelix.android.wdb.shop.thor.ThorServices;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.vidan.android.navtomain.ActivityStore;

import java.util.HashMap;

import melrelor.shop2.CategoryAdapter;

/**
 * 微店所有商品==店铺分类
 */
public class WeiShopCategoryListActivity extends DefaultActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener , LoadingInfoView.RefreshListener {

    private WdRecyclerView recyclerView;
    private LoadingInfoView mPageLoadingView;
    private EditText mSearchET;
    private TextView mSearchBtn;
    private ImageView mCleanSearchView;

    /**
     * Stays null when neither the intent nor mParams supplies it; in that case no adapter, header
     * or request is created.
     */
    private String shopId;

    /**
     * Set in initData just before the request is sent, so the success callback finds it set.
     */
    private CategoryAdapter adapterV1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_shop_activity_category);
        initView();
        initData(getIntent());
    }

    private void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        // Pull-to-refresh is off: the list is filled by one request, and onRefresh from the
        // loading view does nothing.
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        recyclerView.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutItemDecoration decoration;
        decoration = new LinearLayoutItemDecoration(this);
        decoration.setDivideHeight(0);
        recyclerView.setItemDecoration(decoration);


        mPageLoadingView = findViewById(R.id.wdb_loading);
        mPageLoadingView.setRefreshListener(this);

        mSearchET = findViewById(R.id.search_keyword);
        mSearchBtn = findViewById(R.id.search);
        mCleanSearchView = findViewById(R.id.search_x);
        mCleanSearchView.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mSearchET.addTextChangedListener(this);
        mSearchET.setOnEditorActionListener(this);
        // Logs the shopSearch event each time the field gains focus, not when text is typed.
        mSearchET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    WDUT.commitClickEvent("shopSearch");
                }
            }
        });

        CommonTitlebar titlebar = (CommonTitlebar)findView(R.id.titleBar);

        WDBMoreMenu menu = new WDBMoreMenu(WeiShopCategoryListActivity.this);
        titlebar.addWidget(CommonTitlebar.Position.Right,menu,-2.0F,-1.0F,null);
    }

    /**
     * The intent extra wins, and mParams is read only when the extra is empty and the map has
     * entries. Example: no extra and mParams {shopId=42} gives shopId 42. If both are missing the
     * method returns early, with no adapter, header or request.
     */
    private void initData(Intent intent) {
        if (intent == null){
            return;
        }
        shopId = intent.getStringExtra("shopId");
        if (TextUtils.isEmpty(shopId)&&mParams!=null&&mParams.size()>0){
            shopId = mParams.get("shopId");
        }
        if (TextUtils.isEmpty(shopId)){
            return;
        }


        adapterV1 = new CategoryAdapter(this,shopId);
        recyclerView.setAdapter(adapterV1);
        addHeaderView();
        requestCateV1();

    }

    /**
     * Hides the list behind the loading view, then asks the shop service for the category tree of
     * shopId. The lifecycle-bound callback sends failure to onLoadError and success to
     * onLoadSuccessV1, and both of them show the list again.
     */
    public void requestCateV1(){
        showLoading();
        CategoryListRequest request = new CategoryListRequest();
        request.setShopId(shopId);
        ThorServices.getShopService().getCategoryTree(request, new BaseShopThorLifecycleCallback<CategoryListResponseV1>(this) {
            @Override
            public void onThorFailureWithLifecycle(ThorException e) {
                WeiShopCategoryListActivity.this.onLoadError(e);
            }
            @Override
            public void onThorSuccessWithLifecycle(ThorStatus thorStatus, CategoryListResponseV1 response) {
                WeiShopCategoryListActivity.this.onLoadSuccessV1(response);
            }
        });
    }

    private void onLoadSuccessV1(CategoryListResponseV1 response) {
        dismissLoading();
        // A null response or null cateList leaves the adapter untouched, but the list still
        // becomes visible because dismissLoading ran first.
        if (response != null && response.cateList != null) {
            adapterV1.addData(response.cateList);
        }
    }

    private void onLoadError(ThorException e) {
        dismissLoading();
        // 仅在调试包中提示错误信息
        if (Builder.isDebug()){
            // Falls back to a fixed "shop category is empty" message when the error carries no
            // description.
            String message = TextUtils.isEmpty(e.getDescription()) ? "店铺分类为空" : e.getDescription();
            ToastManager.appDefaultToast(this,message);
        }
    }

    private void showLoading() {
        // The loading view's own showLoading runs only when the view was not already visible, so a
        // repeated call does not start it again.
        if (mPageLoadingView != null && mPageLoadingView.getVisibility() != View.VISIBLE) {
            mPageLoadingView.setVisibility(View.VISIBLE);
            mPageLoadingView.showLoading();
        }
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void dismissLoading() {
        if (mPageLoadingView != null && mPageLoadingView.getVisibility() != View.GONE) {
            mPageLoadingView.setVisibility(View.GONE);
        }
        // The list is shown on every success or failure, whatever its earlier state.
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void addHeaderView(){
        View view = LayoutInflater.from(this).inflate(R.layout.wdb_shop_category_headview,null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WDUT.commitClickEvent("shop_cate_all");
                Bundle bundle = new Bundle();
                // The id goes under the key shop_id, unlike the shopId key that search uses.
                bundle.putString("shop_id",shopId);
                WDBRoute.allCategoryPage(WeiShopCategoryListActivity.this,bundle);
            }
        });
        recyclerView.addHeaderView(view);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs initData again with the new intent; when that intent has no shopId extra, the
        // mParams fallback still applies.
        initData(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> arg = new HashMap<>(10);
        // The page property map gets shopId only when one is known; otherwise an empty map is
        // appended.
        if (!TextUtils.isEmpty(shopId)) {
            arg.put("shopId", shopId);
        }
        WDUT.appendPageProperty(this, arg);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE keeps the clear button's space, so the layout does not shift
        // as text appears and disappears.
        mCleanSearchView.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search) {
            onSearch();
        } else if (id == R.id.search_x) {
            onCleanSearch();
        }
    }

    private void onSearch() {
        Editable editable = mSearchET.getEditableText();
        // Blank or whitespace-only input gets a toast and no navigation; other text is normalised
        // by processKeyword before routing.
        if (editable == null || TextUtils.isEmpty(editable.toString().trim())) {
            ToastManager.appDefaultToast(this, getString(R.string.wdb_shop_input_keyword));
            return;
        }
        String keyword = editable.toString();
        goSearch(processKeyword(keyword));
    }

    private String processKeyword(String keyword) {
        // Trims the ends and collapses runs of space characters only; tabs stay. Example: "  red
        // shoe " becomes "red shoe".
        return keyword.trim().replaceAll("( )+", " ");
    }

    private void onCleanSearch() {
        mSearchET.setText("");
    }

    private void goSearch(String keyword) {
      Bundle bundle = new Bundle();
        bundle.putString("keyword",keyword);
        if (!TextUtils.isEmpty(shopId)){
            bundle.putString("shopId",shopId);
        }
        // The route gets FLAG_ACTIVITY_SINGLE_TOP together with the keyword and, when known,
        // shopId.
        WDBRoute.searchGoodsResultInShop(WeiShopCategoryListActivity.this,Intent.FLAG_ACTIVITY_SINGLE_TOP,bundle);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        // Both the search and next IME actions submit, and returning true consumes the action. Any
        // other action returns false, so the default handling proceeds.
        if (actionId == EditorInfo.IME_ACTION_SEARCH||actionId == EditorInfo.IME_ACTION_NEXT) {
            onSearch();
            result = true;
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Normal dispatch runs first, and its result is returned unchanged. The keyboard check
        // only adds a side effect on ACTION_UP.
        boolean bool = super.dispatchTouchEvent(event);
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int[] location = new int[2];
                recyclerView.getLocationOnScreen(location);

                float x = event.getRawX();
                float y = event.getRawY();
                // The bounds are exclusive, in raw screen coordinates. Example: a list at (0,200)
                // sized 1080x1500 hides the keyboard for y=900 but not for y=150 over the search
                // bar.
                if (y > location[1] && y < location[1] + recyclerView.getHeight() //如果点击的位置在区域内
                        && x > location[0] && x < location[0] + recyclerView.getWidth()) {
                    hideInputMethod();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }

    /**
     * 隐藏键盘
     */
    private void hideInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Uses the search field's window token, so the keyboard opened for that field is
                // the one dismissed.
                imm.hideSoftInputFromWindow(mSearchET.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRefresh() {
    }


    @Override
    public void finish() {
        // ActivityStore is told before super.finish runs.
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
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Unlike the other two start overrides, this one records before delegating and returns the
        // super result directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
