/*
 * Shows a search box above a list of shop categories. Typing toggles the clear icon. The search
 * button, or the keyboard's search or next action, checks and tidies the keyword, logs a click
 * event, finishes this screen and routes to the in-shop result page. When the intent carries a
 * shop id, the category tree is requested and, on success, a header and the returned categories
 * are added to the list. Lifting a finger inside the list hides the keyboard, and the
 * start-activity overrides report each launch to ActivityStore.
 */
package com.jalnelix.android.wdb.shop.activity.search;

import android.content.Context;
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
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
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
import java.util.List;
import java.util.Map;

import melrelor.shop2.CategoryAdapter;
import melrelor.shop3.AppContextHolder;

public class SearchInShopActivity extends DefaultActivity implements TextWatcher,
        View.OnClickListener, TextView.OnEditorActionListener {

    private EditText mSearchET;//搜索框
    private ImageView mCleanSearchView;
    private TextView mSearchBut;
    /**
     * Read from the "shopId" intent extra in initData and may be null; it decides whether
     * categories load and whether the result page receives a shop id.
     */
    private String shopId;
    private WdRecyclerView recyclerView;
// V1分类
    private CategoryAdapter adapterV1;
    //    V1 分类数据
    private List<CategoryListResponseV1.CateBean> dataV1s;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resources turn off the entry animation; finish does the same for the exit.
        overridePendingTransition(0, 0);
        setContentView(R.layout.wdb_shop_search_in_shop_activity);
        mSearchET = findViewById(R.id.search_keyword);
        mSearchBut = findViewById(R.id.search);
        mCleanSearchView = findViewById(R.id.search_x);
        findViewById(R.id.back).setOnClickListener(mBackListener);
        mCleanSearchView.setOnClickListener(this);
        mSearchBut.setOnClickListener(this);
        mSearchET.addTextChangedListener(this);
        mSearchET.setOnEditorActionListener(this);
        String keyword = getIntent().getStringExtra("keyword");
        // Prefills the keyword and puts the cursor at its end. setText also fires
        // afterTextChanged, so the clear icon shows at once.
        if ((keyword != null)) {
            mSearchET.setText(keyword);
            mSearchET.setSelection(mSearchET.getText().length());
        }

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        recyclerView.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutItemDecoration itemDecoration = new LinearLayoutItemDecoration(this);
        itemDecoration.setDivideHeight(0);
        recyclerView.setItemDecoration(itemDecoration);
        // Must run after recyclerView is assigned, because initData sets the adapter on it.
        initData();
    }

    private void initData() {
        this.shopId = getIntent().getStringExtra("shopId");
        // A missing or empty shop id creates no adapter and sends no request, so the list stays
        // empty.
        if (!TextUtils.isEmpty(shopId)) {
            adapterV1 = new CategoryAdapter(this, shopId);
            recyclerView.setAdapter(adapterV1);
            requestCateV1();
        }
    }
    /**
     * Runs from onLoadSuccessV1 only. Tapping the header logs a click event and routes with the id
     * under "shop_id", not the "shopId" key used elsewhere.
     */
    private void addHeaderView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.wdb_shop_category_headview, null);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String ,String> map = new HashMap<>();
                map.put("class","全部商品");
                WDUT.commitClickEvent("shopSearchcCass",map);
                Bundle bundle = new Bundle();
                bundle.putString("shop_id", shopId);
                WDBRoute.allCategoryPage(SearchInShopActivity.this,bundle);
            }
        });
        recyclerView.addHeaderView(headView);
    }
    public void requestCateV1() {
        CategoryListRequest request = new CategoryListRequest();
        request.setShopId(shopId);
        // The callback takes this activity, and the result arrives in exactly one of the two
        // overrides below.
        ThorServices.getShopService().getCategoryTree(request, new BaseShopThorLifecycleCallback<CategoryListResponseV1>(this) {
            @Override
            public void onThorSuccessWithLifecycle(ThorStatus status, CategoryListResponseV1 result) {
                onLoadSuccessV1(result);
            }

            @Override
            public void onThorFailureWithLifecycle(ThorException e) {
                onLoadError(e);
            }
        });
    }

    private void onLoadSuccessV1(CategoryListResponseV1 data) {
        // A null response or null category list adds neither a header nor data.
        if (data != null && data.cateList != null) {
            addHeaderView();
            dataV1s = data.cateList;
            adapterV1.addData(dataV1s);
        }
    }

    private void onLoadError(ThorException e) {
        // Failures show a toast only in debug builds, with fixed text when the exception has no
        // description.
        if (Builder.isDebug()) {
            ToastManager.appDefaultToast(this, TextUtils.isEmpty(e.getDescription()) ? "店铺分类为空" : e.getDescription());
        }
    }

    private void hideInputMethod() {
        InputMethodManager inputMethodManager = null;
        // Any exception is caught and printed, so hiding the keyboard cannot break
        // dispatchTouchEvent.
        try {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(mSearchET.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume refocuses the box and asks for the keyboard, including when returning from
        // another screen.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            mSearchET.requestFocus();
            inputMethodManager.showSoftInput(mSearchET, 0);
        }

        HashMap<String, String> propertyMap = new HashMap<>(1);
        // shopId may be null here when the intent had no such extra.
        propertyMap.put("shopId", shopId);
        WDUT.appendPageProperty(this, propertyMap);
    }

    @Override
    public void finish() {
        // goSearch calls finish before routing, so these steps run before the result page is
        // requested.
        super.finish();
        AppContextHolder.exitWithMode(this, 2);
        overridePendingTransition(0, 0);
        ActivityStore.detectAppTask(this);
    }

    private void onSearch() {
        Editable editable = mSearchET.getEditableText();
        // Input that is empty or only whitespace shows a prompt instead of searching.
        if (editable == null || TextUtils.isEmpty(editable.toString().trim())) {
            ToastManager.appDefaultToast(this, getString(R.string.wdb_shop_input_keyword));
        } else {
            String keyword = processKeyword(editable.toString());//剔除关键字左右空格并处理关键字内的其它连续空格
            HashMap<String, String> propertyMap = new HashMap<>(1);
            propertyMap.put("keyWord", keyword);
            WDUT.commitClickEvent("shop_sousuo", propertyMap);
            goSearch(keyword);
        }
    }

    private String processKeyword(String keyword) {
        keyword = keyword.trim();
        // Only space runs collapse, and tabs stay. For example, "  red   shoe " trims to "red
        // shoe", then becomes "red shoe".
        keyword = keyword.replaceAll("( )+", " ");
        return keyword;
    }


    public void goSearch(String keyword) {
        // Finishing first means back from the results does not return here. The result page opens
        // with FLAG_ACTIVITY_SINGLE_TOP.
        finish();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        if (!TextUtils.isEmpty(shopId)) {
            bundle.putString("shopId", shopId);
        }
        WDBRoute.searchGoodsResultInShop(this, Intent.FLAG_ACTIVITY_SINGLE_TOP, bundle);
    }

    private void onCleanSearch() {
        mSearchET.setText("");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the search or next action. Any other action returns false and is
        // left to default handling.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
            onSearch();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE keeps the icon's space in the layout, so the box does not shift as text comes
        // and goes.
        mCleanSearchView.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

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

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The event is dispatched normally first, and its result is returned unchanged. The extra
        // check only decides whether to hide the keyboard.
        boolean result = super.dispatchTouchEvent(event);
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int[] listCoor = new int[2];
                recyclerView.getLocationOnScreen(listCoor);
                float x = event.getRawX();
                float y = event.getRawY();
                // Raw screen coordinates must fall strictly inside the list. For a list at (0,
                // 300) sized 1080 by 1500, y must lie between 300 and 1800, both excluded.
                if ((y > listCoor[1]) && (y < listCoor[1] + recyclerView.getHeight()) && (x > listCoor[0]) && (x < listCoor[0] + recyclerView.getWidth())) {
                    hideInputMethod();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Recorded after the launch, as in startActivityForResult.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the launch is recorded before super runs, unlike the two overrides above.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
