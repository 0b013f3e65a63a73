/*
 * Shows the shop results of a search in a pull-to-refresh list. It fills the list from shops
 * passed in the arguments, then fetches further pages of 32 through the remote search service as
 * the user pulls up. pageNumber is the shared page cursor: it starts at 1, moves to 2 once
 * preloaded shops are shown, and a fresh search (action 0) resets it to 1. One LoadingInfoView
 * takes turns with the list to show the loading, empty and error states. The footprint page URL
 * comes from app config, and the fragment opens it when a login it was waiting for succeeds.
 */
package com.fenvolin.qualator.buyer.fragment.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ShopResultAdapter;
import com.fenvolin.qualator.buyer.appconfig.AppConfig;
import com.fenvolin.qualator.buyer.listener.ScrollLoadListener;
import com.fenvolin.qualator.buyer.router.Router;
import com.fenvolin.qualator.buyer.fragment.ut.UTFragment;
import com.fenvolin.qualator.buyer.model.MineFunctionBean;
import com.fenvolin.qualator.buyer.model.MineFunctionListBean;
import com.fenvolin.qualator.buyer.model.SearchFilterInfo;
import com.fenvolin.qualator.buyer.model.search.SearchShopDetail;
import com.fenvolin.qualator.buyer.model.search.ShopSearchParam;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.JsonUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.vap.api.commserver.CommonService;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchShopResultFragment extends UTFragment implements AdapterView.OnItemClickListener, LoadingInfoView.RetryListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Page number sent with each request; argument shops count as page 1, so it is advanced past 1
     * when they are shown.
     */
    int pageNumber = 1;
    PullAndAutoLoadListView listView;
    ShopResultAdapter adapter;
    TextView emptyView;
    float scrollOffset;
    /**
     * One fifth of the screen height in pixels, set in onCreate.
     */
    float pullThreshold;
    ImageView upButton;
    private ImageView footButton;
    private LoadingInfoView loadingView;
    private List<SearchShopDetail> shops;

    private ScrollLoadListener scrollListener;
    private Bundle arguments;

    /**
     * True from onCreate until the first onStop; onResume scrolls back to the top only while it
     * holds.
     */
    private boolean visible;
    private SearchFilterInfo filterInfo;

    private MineFunctionListBean myFunctions = new MineFunctionListBean();
    private boolean dataLoaded = false;
    SearchResultCallback callback;
    /**
     * Content URL of the config entry whose identifier is myFootPrint; stays null when there is no
     * such entry.
     */
    String footprintUrl;
    boolean autoRefresh = true;
    /**
     * While set, the next login status other than null or NONE is consumed: LOGIN_STATUS opens
     * footprintUrl, and any status clears the flag.
     */
    boolean waitingForLogin = false;

    public interface SearchResultCallback {
        void onPause();

        void onRelease();
    }

    @Override
    public void onLoginStatusReceived(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusReceived(status);
        if (waitingForLogin && status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            CommonService.redirect(getActivity(), footprintUrl);
        }
        waitingForLogin = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        // For a 1920-pixel-high screen this gives 1920 / 5.0 = 384.0.
        pullThreshold = (float)(AppUtil.getScreenHeight(getActivity()) / 5.0);
        // Config may be absent or unparseable; the null checks below then leave footprintUrl null.
        // If several entries carry the identifier, the last one wins.
        myFunctions = JsonUtil.fromJson(AppConfig.getConfig("myFunctions"), MineFunctionListBean.class);
        if(myFunctions != null && myFunctions.functionList != null){
            for(int i=0;i<myFunctions.functionList.size();i++){
                MineFunctionBean myFunction = myFunctions.functionList.get(i);
                if(myFunction != null && myFunction.identifier != null){
                    if(myFunction.identifier.equals("myFootPrint")){
                        footprintUrl = myFunction.contentUrl;
                    }
                }
            }
        }
        visible = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wdb_search_shop_result_fragment, null);
        loadingView = v.findViewById(R.id.loadinginfoview);
        listView = v.findViewById(R.id.listview);
        upButton = v.findViewById(R.id.wdb_up_btn);
        footButton = v.findViewById(R.id.wdb_foot_btn);
        footButton.setOnClickListener(new FootButtonClickListener(this));
        upButton.setOnClickListener(new UpButtonClickListener(this));
        loadingView.setRetryListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // The scroll listener is paused in onStop and released in onDestroy.
        scrollListener = new ScrollLoadListener(new ImageScrollCallback(this));
        listView.setOnScrollListener(scrollListener);

        // The field survives onDestroyView, so this footer view is built only once even when the
        // view is recreated.
        if (this.emptyView == null) {
            this.emptyView = new TextView(getActivity());
            this.emptyView.setText(getResources().getString(R.string.no_data));
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; gravity 17 is Gravity.CENTER.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, -2);
            this.emptyView.setLayoutParams(params);
            this.emptyView.setGravity(17);
            this.emptyView.setTextSize(12.0F);
            // 15dp converted to pixels for the current density, used as top and bottom padding.
            int padding = AppUtil.DensityUtil.dip2px(this.getActivity(), 15.0F);
            this.emptyView.setPadding(0, padding, 0, padding);
            this.emptyView.setTextColor(-6381922);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter outlives the view, so a recreated view reuses its existing rows.
        if(adapter == null){
            adapter = new ShopResultAdapter(this.getActivity());
        }
        // After adding the argument shops, the next load-more asks for page 2.
        if(shops != null && shops.size() > 0){
            adapter.addData(shops);
            pageNumber++;
        }
        listView.setAdapter(adapter);
        // The list shows only when the adapter has rows. Otherwise the empty state is shown.
        if (adapter.getCount() != 0) {
            showList();
            listView.onAutoLoadingFinish();
        } else {
            listView.onAutoLoadingFinish();
            showEmptyView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(visible && shops != null && shops.size() > 0) {
            listView.setSelection(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (scrollListener != null) {
            scrollListener.pause();
        }
        visible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the argument list means a recreated view does not add the same shops again or
        // advance pageNumber a second time.
        if (shops != null) {
            shops.clear();
            shops = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scrollListener != null) {
            scrollListener.release();
            scrollListener = null;
        }
    }

    private void readArguments() {
        arguments = getArguments();
        if (arguments != null) {
            this.filterInfo = (SearchFilterInfo)arguments.getParcelable("filterInfo");
            // A missing filterInfo becomes an empty SearchFilterInfo, so searches then run without
            // a keyword.
            if(filterInfo == null){
                filterInfo = new SearchFilterInfo();
            }
            if (arguments.containsKey("shops")) {
                shops = (List<SearchShopDetail>)arguments.getSerializable("shops");
            }
        }
    }

    public String getKeyword(){
        // Returns an empty string when the fragment has no arguments, and null when the arguments
        // lack the keyword key, as Bundle.getString does for a missing key.
        return getArguments() == null?"":getArguments().getString("keyword");
    }

    /**
     * action 0 is a fresh search that shows the loading state and restarts at page 1; action 1
     * loads the next page into the current list. SearchShopCallback also receives the action.
     */
    private void searchShops(int action, SearchFilterInfo filterInfo) {
        if (action == 0) {
            this.showLoading();
            this.pageNumber = 1;
            // Before a fresh search, the empty view is removed as a footer, but only when more
            // than one footer is attached.
            if (this.listView.getRefreshableView().getFooterViewsCount() > 1) {
                this.listView.getRefreshableView().removeFooterView(this.emptyView);
            }
        }

        // Read after the reset above, so action 0 always requests page 1.
        int page = this.pageNumber;
        ShopSearchParam searchParam = new ShopSearchParam();
        // The keyword is sent only when it is non-empty.
        if(!TextUtils.isEmpty(filterInfo.keyword)){
            searchParam.setKeyword(filterInfo.keyword);
        }
        searchParam.setPage(String.valueOf(page));
        searchParam.setLimit(String.valueOf(32));
        VapService.getAresServer().searchSearchShop(searchParam, new SearchShopCallback(this, this, action));
    }

    void onSearchError(Status status, int ctype) {
        // ctype 0, a failed first page, replaces the list with the status view; ctype 1, a failed
        // load-more, keeps the rows, pauses auto-loading and shows a toast. Other values do
        // nothing.
        if (ctype == 0) {
            this.showErrorView(status);
        }

        if (ctype == 1) {
            this.listView.pauseAutoLoading();
            AppUtil.appDefaultToast(status);
        }

    }

    @Override
    public void onRetry() {
        this.listView.onRefreshComplete();
        this.listView.setRefreshing();
    }

    /**
     * Pulling down triggers no request. Only onPullUpToRefresh, the load-more callback, fetches.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Load-more keeps the current rows and requests the current pageNumber.
        searchShops(1, filterInfo);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows are ignored. The item comes from the ListView's own adapter at the
        // raw position, not from the adapter field.
        if (position >= this.listView.getRefreshableView().getHeaderViewsCount()) {
            Adapter ad = this.listView.getRefreshableView().getAdapter();
            if (ad != null) {
                Object item = ad.getItem(position);
                if (item != null) {
                    SearchShopDetail detail = (SearchShopDetail)item;
                    String shopId = detail.getShopId();
                    Map<String, String> prop = new HashMap<>();
                    prop.put("shopId", shopId);
                    prop.put("keyWords", this.filterInfo.keyword);
                    prop.put("spoor", detail.getSpoor());
                    // Logs the shop id, the search keyword and the result's spoor before the shop
                    // is opened.
                    WDUT.commitClickEvent("SS_results", prop);
                    Map<String, String> shopParams = new HashMap<>();
                    shopParams.put("shop_id", shopId);
                    // The router receives the shop id under the key shop_id.
                    Router.openShop(getActivity(), shopParams);
                }
            }
        }
    }

    /**
     * The loading, empty and error states each hide the list behind the same LoadingInfoView; only
     * showList brings the list back.
     */
    private void showLoading() {
        this.listView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.showLoading();
    }

    void showList() {
        this.listView.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);
    }

    final void showEmptyView() {
        this.listView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        // Shows a fixed no-result message with the no_search_result image.
        this.loadingView.showMessageWithImage("没有找到合适的店铺\n换一个条件试试吧", R.drawable.no_search_result);
    }

    private void showErrorView(Status status) {
        this.listView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.showStatus(status);
    }
}
