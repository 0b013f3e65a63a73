/*
 * Shows the signed-in buyer's orders in a paged pull-to-refresh list and lets the buyer cancel,
 * confirm or pay for single orders. Each network call carries a Message from requestHandler whose
 * key (1001 list, 1002 cancel, 1003 confirm) routes the reply to onRequestSuccess or
 * onRequestFail. Those methods update the adapter and switch between the list and loadingView.
 * pageNum holds the page being requested and loadedPage the last page that arrived, so page 1
 * replaces the rows and later pages append. Local broadcasts are received between onCreate and
 * onDestroy, and a host implementing MechanicProductClickHandler can ask for a reload on resume.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.webview.WebViewActivity;
import com.fenvolin.qualator.buyer.adapter.OrderAdapter;
import com.fenvolin.qualator.buyer.adapter.OrderListener;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.model.order.Order;
import com.fenvolin.qualator.buyer.request.CancelOrderRequest;
import com.fenvolin.qualator.buyer.request.CancelOrderResponse;
import com.fenvolin.qualator.buyer.request.ConfirmOrderRequest;
import com.fenvolin.qualator.buyer.request.OrderListRequest;
import com.fenvolin.qualator.buyer.request.OrderListResponse;
import com.fenvolin.qualator.buyer.user.UserInfo;
import com.fenvolin.qualator.buyer.user.UserManager;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.H5UrlConfig;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.OnRetryListener;
import com.fenvolin.widget.newpulltorefresh.LoadListener;
import com.fenvolin.widget.newpulltorefresh.Mode;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderFragment extends BaseFragment implements OrderListener, OnRetryListener, LoadListener {

    @InjectView(R.id.loading_info_view)
    LoadingInfoView loadingView;

    @InjectView(R.id.listview)
    PullAndAutoLoadListView listView;

    @InjectView(R.id.textview_title)
    TextView textTitle;

    OrderAdapter adapter;

    /**
     * Last page whose reply was applied. It stays put when a request fails, so the next load-more
     * asks for the same page again.
     */
    private int loadedPage = 0;

    /**
     * Page of the request in flight. onRequestSuccess compares it with 1 to choose between
     * replacing and appending rows.
     */
    int pageNum = 1;

    /**
     * Order handed to the pay screen, kept so onActivityResult can change its status when that
     * screen returns.
     */
    private Order pendingOrder;

    private LoadingDialog progressDialog;

    /**
     * Orders whose cancel or confirm request is in flight. The reply handling takes the id for
     * markOrderClosed from these fields, not from the result.
     */
    private Order cancellingOrder;
    private Order confirmingOrder;

    /**
     * Set in onAttach only when the host activity implements the interface, otherwise null.
     */
    private MechanicProductClickHandler callback;

    private MechanicProductListener receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The adapter is built here rather than with the views, so its rows are kept if the view
    	// is recreated. Its clicks come back to this fragment through OrderListener.
    	adapter = new OrderAdapter();
        adapter.setListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.action.login.success");
        filter.addAction("com.geili.action.logout");
        filter.addAction("com.fenvolin.wdbuyer.action.NEW_ORDER");
        filter.addAction("com.fenvolin.wdbuyer.action.ORDER_STATE_CHANGED");
        receiver = new MechanicProductListener(this);
        LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
    	super.onPause();
    	// Dismissing here keeps the progress dialog from staying on screen once the fragment
    	// leaves the foreground.
    	hideProgress();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one request from the host causes only one
        // reload. pageNum 1 makes the reply replace the rows.
        if (callback != null && callback.isNeedReload()) {
    		callback.setNeedReload(false);
    		showLoading();
    		pageNum = 1;
            listView.setRefreshing(false);
    	}
    }

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// Hosts that do not implement the interface leave callback null, which turns off the
    	// reload check in onResume.
    	if (activity instanceof MechanicProductClickHandler) {
    		callback = (MechanicProductClickHandler) activity;
    	}
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order, container, false);
        // Fills the @InjectView fields and the onBack click through OrderFragment$$ViewInjector.
        // Until this runs, those fields are null.
        ButterKnife.inject(this, view);
        return view;
	}

    @OnClick(R.id.button_back)
    void onBack() {
    	getHostActivity().finish();
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textTitle.setText(getString(R.string.my_order));
        listView.setLoadListener(this);
        loadingView.setRetryListener(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new OrderListScrollListener(this));
        // Starts in the loading state, so the list stays hidden until the first reply picks the
        // list or an error view.
        showLoading();
        listView.setRefreshing(false);
	}

    private void loadMore() {
        // Example: after pages 1 and 2 arrived, loadedPage is 2, so this asks for page 3. If page
        // 3 fails, loadedPage stays 2 and the next call asks for page 3 again.
        pageNum = loadedPage + 1;
        LOG.debug("loadMoreResults:" + pageNum);
        loadOrders(pageNum);
    }

    private void loadOrders(int page) {
		Map<String, String> params = new HashMap<String, String>();
        params.put("buyer_telephone", UserManager.getUserInfo(getHostActivity()).phone);
        // Pages are ten orders long. An empty page is what makes onRequestSuccess mark the list as
        // having no more data.
        params.put("pageSize", String.valueOf(10));
        params.put("pageNum", String.valueOf(page));
        Message msg = requestHandler.obtainMessage(1001);
        OrderListRequest request = new OrderListRequest(getHostActivity(), params, msg);
        request.execute();
	}

    private void cancelOrder(Order order) {
    	UserInfo userInfo = UserManager.getUserInfo(getHostActivity());
    	// With no stored user nothing happens: no dialog is shown and cancellingOrder keeps its
    	// old value.
    	if (userInfo != null) {
    		Map<String, String> params = new HashMap<String, String>();
    		showProgress("正在取消订单");
    		cancellingOrder = order;
        	params.put("buyer_telephone", userInfo.phone);
        	params.put("sp", String.valueOf(order.getStatus()));
        	params.put("order_id", order.getOrderId());
        	Message msg = requestHandler.obtainMessage(1002);
        	CancelOrderRequest request = new CancelOrderRequest(getHostActivity(), params, msg);
    		request.execute();
    	}
    }

    void confirmOrder(Order order) {
    	Map<String, String> params = new HashMap<String, String>();
    	UserInfo userInfo = UserManager.getUserInfo(getHostActivity());
    	// Same rule as cancelOrder: without a stored user, no request is sent and confirmingOrder
    	// is unchanged.
    	if (userInfo != null) {
    		showProgress("正在确认订单");
    		confirmingOrder = order;
        	params.put("buyer_telephone", userInfo.phone);
        	params.put("sp", String.valueOf(order.getStatus()));
        	params.put("order_id", order.getOrderId());
        	Message msg = requestHandler.obtainMessage(1003);
        	ConfirmOrderRequest request = new ConfirmOrderRequest(getHostActivity(), params, msg);
        	request.execute();
    	}
    }

    @Override
    public void onRetry() {
		showLoading();
        listView.setRefreshing(false);
	}

	final void showLoading() {
    	listView.setVisibility(View.INVISIBLE);
    	loadingView.setVisibility(View.VISIBLE);
    	loadingView.showLoading();
    }

    private void showEmptyState() {
    	listView.setVisibility(View.INVISIBLE);
    	loadingView.setVisibility(View.VISIBLE);
    	// Used when a list request fails or returns null while the adapter has no rows; it shows
    	// loadingView's error display.
    	loadingView.showError(true, new String[0]);
    }

    private void showErrorState() {
    	listView.setVisibility(View.INVISIBLE);
    	loadingView.setVisibility(View.VISIBLE);
    	// Used when a list reply arrived but the adapter still holds no rows; it shows
    	// loadingView's no-data display.
    	loadingView.showNoData();
    }

    private void showListState() {
    	listView.setVisibility(View.VISIBLE);
    	loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode 1001 reloads the current page. 1002 is the pay screen started in onPayClick;
        // a successful return sets the paid order's status to 1 and redraws the list.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            loadingView.showLoading();
            loadingView.setVisibility(View.VISIBLE);
            loadOrders(pageNum);
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            if (pendingOrder != null) {
                pendingOrder.setStatus(1);
                adapter.notifyDataSetChanged();
            }
        } 
    }
	
	@Override
	protected void onRequestSuccess(int key, Object result) {
		super.onRequestSuccess(key, result);
		// The loading view is hidden for every reply, including cancel and confirm, before the key
		// decides what to show.
		loadingView.setVisibility(View.INVISIBLE);
		if (key == 1001) {
			OrderListResponse response = (OrderListResponse) result;
            if (response != null) {
            	ArrayList<Order> orders = response.getOrders();
                // An empty page ends auto-loading. Any other page only finishes the refresh or
                // load-more gesture.
                if (orders.size() == 0) {
                    listView.setNoMoreData();
                } else {
                    listView.completeRefresh();
                }
                if (pageNum == 1) {
                    adapter.setItems(orders);
                } else {
                    adapter.addItems(orders);
                }
                // Recorded only after a reply arrives, which is what lets loadMore retry a failed
                // page.
                loadedPage = pageNum;
                if (adapter.getCount() == 0) {
                	showErrorState();
                } else {
                	showListState();
                }
            } else {
                // A null response is treated like a failure: rows already shown stay visible and a
                // toast reports it.
                listView.completeRefresh();
                AppUtil.makeToast(getHostActivity(), R.string.order_list_get_failed, 0).show();
                if (adapter.getCount() == 0) {
                    showEmptyState();
                } else {
                    showListState();
                }
            }
		} else if (key == 1002 || key == 1004) {
			hideProgress();
            CancelOrderResponse cancelResult = (CancelOrderResponse) result;
            // On success the row is found by the remembered order's id. The redraw and toast
            // happen only if markOrderClosed reports a match.
            if (cancelResult.isSuccess()) {
            	if(adapter.markOrderClosed(cancellingOrder.getOrderId()))
            	{	
            		adapter.notifyDataSetChanged();
            		AppUtil.makeToast(getHostActivity(),R.string.cancel_order_success, 0).show();
            	}
                return;
            }
            // A message from the response is shown when present; otherwise the generic failure
            // string is used.
            if (TextUtils.isEmpty(cancelResult.getMessage())) {
                AppUtil.makeToast(getHostActivity(), R.string.cancel_order_failed, 0).show();
            } else {
            	AppUtil.makeToast(getHostActivity(), cancelResult.getMessage(), 0).show();
            }
		} else if (key == 1003 || key == 1005) {
			hideProgress();
            // For confirm, any non-null result counts as success, whereas cancel checks isSuccess.
            if (result != null) {
            	if(adapter.markOrderClosed(confirmingOrder.getOrderId()))
            	{	
            		adapter.notifyDataSetChanged();
            		AppUtil.makeToast(getHostActivity(), R.string.confirm_order_success, 0).show();
            	}
            	
            } else {
                AppUtil.makeToast(getHostActivity(), R.string.order_confirm_failed, 0).show();
            }
		}
	}

	@Override
	protected void onRequestFail(int key, NetError errorResult) {
		super.onRequestFail(key, errorResult);
		// The progress dialog is hidden for every failed key, including list requests that never
		// showed it.
		hideProgress();
        if (key == 1001) {
        	// Finishes whichever gesture started the request: pull-down refresh or auto load-more.
        	if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
                listView.completeRefresh();
            } else if (listView.getCurrentMode() == Mode.AUTO_LOAD) {
                listView.failLoadMore();
            }
        	if (adapter.getCount() == 0) {
            	showEmptyState();
            } else {
            	showListState();
            }
            // Error code 11 adds an auth_failed toast on top of the normal state change.
            if (errorResult.getCode() == 11) {
                AppUtil.makeToast(getHostActivity(), R.string.auth_failed, 0).show();
            }
		} else if (key == 1002) {
			AppUtil.makeToast(getHostActivity(),R.string.cancel_order_failed, 0).show();
		} else if (key == 1003) {
			AppUtil.makeToast(getHostActivity(),R.string.order_confirm_failed, 0).show();
		} 
	}

    private void showCancelDialog(Order order) {
        // The message depends on whether the status is 99. The positive button runs
        // ConfirmClickListener with this order, and the negative button runs DialogCancelListener.
        new AlertDialog.Builder(getHostActivity())
                .setMessage(order.getStatus() == 99 ? R.string.cancel_order_prompt_close : R.string.cancel_order_prompt_pay)
                .setPositiveButton(R.string.cancel_order_confirm, new ConfirmClickListener(this, order))
                .setNegativeButton(R.string.common_cancel, new DialogCancelListener(this)).show();
    }

	@Override
	public void onCancelClick(Order order) {
		if (order == null) {
			return;
		}
		// Orders with status 99 are not cancelled from this path.
		if (order.getStatus() != 99) {
			cancelOrder(order);
		} 
	}

	@Override
	public void onConfirmClick(Order order) {
		if (order == null) {
			return;
		}
		// Confirm clicks open the dialog from showCancelDialog rather than calling confirmOrder
		// directly.
		showCancelDialog(order);
	}

	@Override
	public void onPayClick(Order order) {
		// Without a pay URL nothing opens and pendingOrder is left unchanged.
		if (order == null || TextUtils.isEmpty(order.getPayUrl())) {
    		return;
    	}
    	pendingOrder = order;
    	Intent intent = new Intent(getHostActivity(), WebViewActivity.class);
    	intent.putExtra("title", "支付");
    	intent.putExtra("url", order.getPayUrl());
    	intent.putExtra("sp", 3);
    	intent.putExtra("isGetRequesst", true);
    	intent.putExtra("h5BackFilterUrl", H5UrlConfig.getUrl(getHostActivity(), "staticUrl", "djPayUrl"));
    	// Request code 1002 is what onActivityResult matches to update pendingOrder.
    	startActivityForResult(intent, 1002);
	}

	private void showProgress(String msg) {
        // The dialog is created once and reused, and each call sets its message and shows it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getHostActivity());
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private void hideProgress() {
        // Works when no dialog was ever created or it is already hidden, so failure and pause
        // paths can call it at any time.
        if (progressDialog != null && progressDialog.isShowing()) {
        	progressDialog.dismiss();
        }
    }

	@Override
	public void onRefresh(PullToRefreshBase view) {
		// Pull-down always restarts at page 1, so its reply replaces every row.
		pageNum = 1;
        loadOrders(pageNum);
	}

	@Override
	public void onLoadMore(PullToRefreshBase view) {
		loadMore();
	}
}
