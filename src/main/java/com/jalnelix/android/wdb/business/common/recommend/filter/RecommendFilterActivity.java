/*
 * Shows a two-column staggered grid of recommended items for one preference keyword taken from the
 * launching Intent, paging results in from WarLockTradeService.userPreferData. onCreate reads the
 * extras and closes at once when the keyword is empty. Otherwise it wires the views and hands
 * loadingCallback to the loading layout, whose onLoading issues the first REFRESH request. Every
 * response goes through one handler that replaces or appends the adapter's data, advances page and
 * toggles the end-of-list footer, so page and footerView carry state from one request to the next.
 * The ActivityStore overrides report finishing and onward navigation.
 */
package com.jalnelix.android.wdb.business.common.recommend.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.holder.BaseRecommendViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendFooterUtil;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.common.recommend.view.RecommendStaggeredGridItemDecoration;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.WDToolbar;
import com.jalnelix.android.wdb.compat.R;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.vidan.android.navtomain.ActivityStore;

import java.util.HashMap;
import java.util.List;

public class RecommendFilterActivity extends AppCompatActivity implements OnRefreshListener {
    WDToolbar toolbar;
    WdRecyclerView recyclerView;
    LinearLayout noDataLayout;
    WDLoadingLayout loadingLayout;
    RecommendAdapter adapter;

    /**
     * Number of items asked for per page, sent as "limit".
     */
    int pageSize = 10;
    /**
     * Page for the next request. A REFRESH resets it to 1 and each non-empty response increments
     * it, so once the first page has loaded a load-more asks for page 2.
     */
    int page = 1;
    String keyWord;
    String source;
    String itemId;
    /**
     * Shared end-of-list footer. Every path detaches it from its parent before adding it, so the
     * list holds at most one copy.
     */
    TextView footerView;

    /**
     * Mode values passed to loadData; only REFRESH resets the page and replaces the adapter's
     * data.
     */
    public static int REFRESH = 0;
    public static int LOAD_MORE = 1;

    /**
     * onCreate finishes immediately if the keyword extra set here is null or empty.
     */
    public static void startActivity(Activity activity, String userPreferKeyWord, String source) {
        Intent intent = new Intent(activity, RecommendFilterActivity.class);
        intent.putExtra("userPreferKeyWord", userPreferKeyWord);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(0xfff8f8f8);
        keyWord = getIntent().getStringExtra("userPreferKeyWord");
        source = getIntent().getStringExtra("source");
        itemId = getIntent().getStringExtra("itemId");
        // Without a keyword there is nothing to query or title. The return keeps view setup from
        // running on an activity that is already finishing.
        if (TextUtils.isEmpty(keyWord)) {
            finish();
            return;
        }
        setContentView(R.layout.wdb_common_activity_recommend_filter);
        initViews();
        initRecyclerView();
        toolbar.setTitle(keyWord);

        // loadingCallback is a field initializer, so it is already set when onCreate runs even
        // though it is declared further down.
        loadingLayout.showLoading(loadingCallback);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rcv_content);
        loadingLayout = findViewById(R.id.loading_layout);
        noDataLayout = findViewById(R.id.feedback_no_data_layout);
        adjustNoDataTopMargin();
    }

    private void adjustNoDataTopMargin() {
           // Pushes the empty-state view down by 30% of the screen height, e.g. 600 px on a 2000
           // px tall screen. The cast needs the parent layout to supply margin params.
           int marginTop = (int) (0.3 * AppUtil.getScreenHeight(this));
           ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) noDataLayout.getLayoutParams();
           params.topMargin = marginTop;
           noDataLayout.setLayoutParams(params);
    }

    private void initRecyclerView() {
        adapter = new RecommendAdapter();
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        // The library's default decoration is removed so that RecommendStaggeredGridItemDecoration
        // alone spaces the two columns.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.removeDefaultItemDecoration();

        // Keeps the content view's existing left, right and bottom padding and changes only the
        // top, to 10 dp.
        recyclerView.getContentView().setPadding(recyclerView.getContentView().getPaddingLeft(),
                AppUtil.DensityUtil.dip2px(this, 10.0F), recyclerView.getContentView().getPaddingRight(), recyclerView.getContentView().getPaddingBottom());
        RecommendStaggeredGridItemDecoration staggeredGridItemDecoration = new RecommendStaggeredGridItemDecoration(this, 2);
        recyclerView.setItemDecoration(staggeredGridItemDecoration);

        recyclerView.setOnRefreshListener(this);
        recyclerView.setAdapter(adapter);
        // Created once and reused for every page; handleResponse and the failure path move it in
        // and out of the list.
        footerView = RecommendFooterUtil.createFooterView(this);
        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScroll(ViewGroup view, int scrollOffset, int scrollDelta) {
            }

            @Override
            public void onScrollStateChanged(ViewGroup viewGroup, int newState) {
            }
        });

        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisibleHolderPosition, int lastVisibleHolderPosition) {
                // Reports one exposure per position from first to last visible, inclusive;
                // positions 2 to 5 give four events. Each carries itemId and spoor, plus adsk and
                // sellerId (as shopId) when those are non-empty.
                for (int i = firstVisibleHolderPosition; i <= lastVisibleHolderPosition; i++) {
                    // A position with no matching model, such as an index past adapter.getData(),
                    // throws here. The catch drops that one report and the loop carries on.
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        RecommendItemModel model = adapter.getData().get(i);
                        map.put("itemId", model.itemId);
                        map.put("spoor", model.spoor);
                        if (!TextUtils.isEmpty(model.adsk)) {
                            map.put("adsk", model.adsk);
                        }
                        if (!TextUtils.isEmpty(model.sellerId)) {
                            map.put("shopId", model.sellerId);
                        }
                        WDUT.trackExposure(map, WDUT.getCurPage(), "adver_item");
                    } catch (Throwable t) {
                        //ignore
                    }
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh() {
        loadData(REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        loadData(LOAD_MORE);
    }

    /**
     * Builds the request from keyword, page, pageSize and source. mode is captured by the
     * callback, so the response knows whether to replace or append.
     */
    private void loadData(int mode) {
        if (mode == REFRESH) {
            page = 1;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("userPreferKeyWord", keyWord);
        map.put("page", page);
        map.put("limit", pageSize);
        map.put("source", source);
        map.put("queryExperience", "1");
        ThorManager.getInstance().getService(WarLockTradeService.class).userPreferData(map, new ThorLifecycleCallback<RecommendResp>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, RecommendResp data) {
                handleResponse(status, data);
            }

            public void handleResponse(ThorStatus status, RecommendResp data) {
                // Ends the pull state and hides the loading view before looking at the payload;
                // null data goes straight to callReport.
                recyclerView.onRefreshComplete();
                loadingLayout.showNormal();
                if (data != null) {
                    List<RecommendItemModel> datas = data.items;
                    // An empty page pauses auto-loading and shows the footer only on load-more. A
                    // refresh that returns no items adds no footer and leaves the adapter's data
                    // as it was.
                    if (datas == null || datas.isEmpty()) {
                        recyclerView.pauseAutoLoading();
                        // Detaching first means addFooterView never receives a view that already
                        // has a parent.
                        if (footerView.getParent() != null) {
                            ((ViewGroup) footerView.getParent()).removeView(footerView);
                        }
                        if (mode != REFRESH) {
                            recyclerView.addFooterView(footerView);
                        }
                    } else {
                        // A refresh drops the footer and replaces all data; a load-more appends to
                        // what is already shown.
                        if (mode == REFRESH) {
                            if (footerView.getParent() != null) {
                                ((ViewGroup) footerView.getParent()).removeView(footerView);
                            }
                            adapter.setNewData(datas);
                        } else {
                            adapter.addData(datas);
                        }
                        // Advances only after items arrive, so after an empty or failed page the
                        // next request uses the same page number.
                        page++;
                    }
                }
                // Runs after every successful response, including empty or null data.
                recyclerView.callReport();
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // The failure message goes to the loading layout and page stays unchanged. A
                // failed load-more still puts the footer back at the end.
                loadingLayout.showError(e.getMessage());
                recyclerView.onRefreshComplete();
                if (footerView.getParent() != null) {
                    ((ViewGroup) footerView.getParent()).removeView(footerView);
                }
                if (mode != REFRESH) {
                    recyclerView.addFooterView(footerView);
                }
            }
        });


    }

    /**
     * onLoading always requests the first page.
     */
    WDLoadingLayout.LoadingCallback loadingCallback = new WDLoadingLayout.LoadingCallback() {
        @Override
        public void onLoading() {
            loadData(REFRESH);
        }
    };

    @Override
    public void finish() {
        // Reports the finishing activity to ActivityStore before the platform finish runs.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle bundle) {
        super.startActivities(intents, bundle);
        // Here and in startActivityForResult the ActivityStore record follows the launch.
        // startActivityIfNeeded records before launching because it returns the launch result.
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

    /**
     * Gets holders, view types and binding from one RecommendHolderFactory. Item view types come
     * from mapping each model's viewType through the factory's typeConvert.
     */
    static class RecommendAdapter extends BaseQuickAdapter<RecommendItemModel> {
        private RecommendHolderFactory holderFactory = new RecommendHolderFactory();

        @Override
        protected void convert(BaseViewHolder baseViewHolder, RecommendItemModel recommendModel,
                               int position) {
            bindData(baseViewHolder, recommendModel, position);
        }

        protected void bindData(BaseViewHolder holder, RecommendItemModel recommendModel,
                                int position) {
            // Every bound item is marked as a user-preference card before the factory binds it,
            // with spacing off. The cast needs the factory to create only BaseRecommendViewHolder
            // subclasses.
            recommendModel.localSpecialType = RecommendItemModel.USER_PREFER_CARD;
            holderFactory.setData((BaseRecommendViewHolder) holder, recommendModel, false);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return holderFactory.getViewHolder(viewType, parent, mLayoutInflater, "");
        }

        @Override
        protected int getDefItemViewType(int position) {
            // position must index into mData, the adapter's item list.
            return holderFactory.typeConvert.typeConvert(mData.get(position).viewType);
        }
    }
}
