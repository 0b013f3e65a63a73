/*
 * Lists the items of one category within one shop, one page at a time. The "shop_id" string and
 * "category" parcelable extras are both required; without either the error view shows and no
 * request is made. Otherwise the title is set and the list starts refreshing. loadPage sends
 * action type 1 for refresh or 2 for load-more through the handler message, and the result arrives
 * in onDataLoaded or onDataError, which move between the loadingView states and the list. loader
 * keeps the latest request so that onDestroy can cancel it.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.net.RequestTask;
import com.fenvolin.net.response.ErrorResult;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.CategoryResultAdapter;
import com.fenvolin.qualator.buyer.request.CategoryItemsRequest;
import com.fenvolin.qualator.buyer.request.CategoryItemsResponse;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailFilterCategoryBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.OnRetryListener;
import com.fenvolin.widget.newpulltorefresh.LoadListener;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>商品分类搜索结果展示Activity。 
 * 
 * <p>初始化数据中带有类别信息。其中类别id，店铺id两项必须由Intent传入。
 * 初始化页面后，展示列表的第一页结果，并通过监听列表的滚动至底部事件，触发加载翻页数据的行为。
 *   
 */
public class WeiShopCategoryFilterSearchResult extends BaseActivity implements View.OnClickListener, OnRetryListener, LoadListener {
	
    private ImageButton backButton;
    private TextView titleView;
    private LoadingInfoView loadingView;
    PullAndAutoLoadListView listView;
    private WeiShopDetailFilterCategoryBean category;
    private CategoryResultAdapter resultAdapter;
    
    /**
     * Next page for load-more: set back to 1 when a refresh returns items, then incremented after
     * every non-empty page, so after a full first page it is 2.
     */
    private int pageNumber = 1; 
    private String shopId;
    /**
     * Only the most recent request is kept; starting another replaces the reference.
     */
    private RequestTask loader;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weishop_category_filter_search_result);
		initViewData();
	}
	private void initViewData(){
		shopId = this.getIntent().getStringExtra("shop_id");
		category = getIntent().getParcelableExtra("category");
		backButton = (ImageButton) this.findViewById(R.id.iv_title_back);
		titleView = (TextView)this.findViewById(R.id.tv_title);
		listView = (PullAndAutoLoadListView) this.findViewById(R.id.pull_refresh_list);
		loadingView = (LoadingInfoView) this.findViewById(R.id.loading_info_view);
		listView.setLoadListener(this);
		loadingView.setOnRetryListener(this);
		backButton.setOnClickListener(this);
		resultAdapter = new CategoryResultAdapter(this);

        listView.setListAdapter(resultAdapter);
        
		// This check runs after the adapter is attached so the error view can replace an empty
		// list. Neither field is reassigned later, so onReload repeats the same result.
		if (TextUtils.isEmpty(shopId) || category == null) {
            showError();
            return;
        }
		titleView.setText(category.categoryName);
		listView.startRefresh();
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
        // Cancellation is attempted only while the request is still unfinished.
        if(loader != null && !loader.isFinished()){
        	loader.cancel();
        }
    }
	
    @Override
    protected void onDataLoaded(int actionType, Object data) {
        super.onDataLoaded(actionType, data);
        // Responses of any other type are ignored.
        if(resultAdapter == null || !(data instanceof CategoryItemsResponse)) {
            return;
        }
        CategoryItemsResponse response = (CategoryItemsResponse) data;
        List categorys = response.items;
        
        // The empty state appears when nothing is shown yet or a refresh returns nothing. An empty
        // page after earlier pages keeps the list.
        if ((actionType == 1 || resultAdapter.getCount() == 0) && (categorys == null || categorys.size() == 0) ) {
            showEmpty();
            return;
        } 
        
        // An empty refresh has already returned above, so the old items stay in the adapter behind
        // the empty view. Only a refresh with items clears it here.
        if (actionType == 1) {
        	resultAdapter.clear();
        	pageNumber = 1;
		}
        
        // Only a non-empty page is appended and advances pageNumber; an empty one marks the end of
        // paging and keeps what is listed.
        if(categorys == null || categorys.size() <= 0){
            listView.setNoMoreData();
        } else {
        	resultAdapter.addItems(categorys);
        	listView.loadComplete();
        	pageNumber ++;
        }
        
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }
    
    @Override
    protected void onDataError(int actionType, ErrorResult error) {
        super.onDataError(actionType, error);
        
        // With items already listed, the list stays. Code 11 also shows a toast, a refresh is
        // marked complete, a load-more is marked failed, and any other action type leaves the list
        // as it is. With nothing listed, the error view takes over.
        if((resultAdapter != null && resultAdapter.getCount() != 0)) {
        	if(error.getCode() == 11) {
        		AppUtil.makeToast(this, "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
        	}
        	if (actionType == 1) {
        		listView.loadComplete();
			}else if (actionType == 2) {
				listView.loadFailed();
            }
        } else {
            showError();
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_title_back:
			finish();
			break;
		}
	}
	
	// OnRetryListener
    @Override
    public void onReload() {
    	// Retry applies the same precondition as initViewData before loading page 1.
    	if (TextUtils.isEmpty(shopId) || category == null) {
    		showError();
    		return;
    	}
    	loadPage(1);
    }
    
    // LoadListener
    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
    	loadPage(1);
    }
    
    @Override
    public void onLoadMore(PullToRefreshBase pullToRefreshBase) {
    	loadPage(2);
    }
    
    private void loadPage(int actionType){
    	// When offline, a toast is shown and the error view appears only if nothing is listed. A
    	// LoadPageRunnable for the same action type is posted to the list's queue, and no request
    	// is sent in this call.
    	if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
    		AppUtil.makeToast(AppUtil.getAppContext(), R.string.ndmessage_network_no_connected, Toast.LENGTH_SHORT).show();
    		
    		if(resultAdapter != null && resultAdapter.getCount() == 0) {
                showError();
            }

            listView.post(new LoadPageRunnable(this, actionType));
            return;
        }
    	
    	if(resultAdapter != null && resultAdapter.getCount() == 0) {
    		showLoading();
        }
    	
    	// The local copy lets a refresh ask for page 1 while the field keeps its value until the
    	// response arrives.
    	int pageNumber = this.pageNumber;
    	if(actionType == 1){
    		pageNumber = 1;
    	}
    	final Message msg = handler.obtainMessage(actionType);
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("shop_id", shopId);
        params.put("category_id", category.categoryId);
        params.put("page", String.valueOf(pageNumber));
        params.put("limit", String.valueOf(20));
        
        // reqId is inherited from the base class and is sent only when non-empty.
        if(!TextUtils.isEmpty(reqId)){
        	params.put("reqID", reqId);
        }

    	// The running task is stored so onDestroy can cancel it.
    	loader = new CategoryItemsRequest(this, params, msg).execute();
    }
    
	private void showLoading() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
	}

	private void showEmpty() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showMessage("没有相关数据");
	}

	private void showError() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showError(true);
	}
	
}
