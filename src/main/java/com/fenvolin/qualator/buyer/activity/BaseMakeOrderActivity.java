/*
 * Base for order pages. It keeps the chosen day, hour and address across recreation, runs the time
 * and address pickers, and submits orders. Subclasses supply buildOrderParams, makeOrder,
 * onAddressChanged and onOrderSuccess. submitOrder tags its request 3001, and results return
 * through onRequestSuccess and onRequestFail into onOrderResult and onOrderError, which close the
 * loading dialog and react. A single LoadingDialog is created lazily and dismissed on destroy.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.account.UserManager;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.dialog.OnTimeSelectListener;
import com.fenvolin.qualator.buyer.dialog.PickTimeDialog;
import com.fenvolin.qualator.buyer.model.address.AddressInfo;
import com.fenvolin.qualator.buyer.provider.AddressProvider;
import com.fenvolin.qualator.buyer.request.OrderSubmitter;
import com.fenvolin.qualator.buyer.request.PayInfo;
import com.fenvolin.qualator.buyer.time.TimeSlot;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 各种下单页面的基类
 * 
 */
abstract public class BaseMakeOrderActivity extends BaseActivity implements OnTimeSelectListener{
	@InjectView(R.id.content_view)
	View contentView;

	@InjectView(R.id.loading_view)
	LoadingInfoView loadingInfoView;

	private LoadingDialog loadingDialog;
	/**
	 * Both handlers are bound to the main looper, so their messages are handled on the UI thread.
	 */
	protected Handler mainHandler = new StickyScrollListener(this, Looper.getMainLooper());

	protected Handler errorHandler = new ListPostRunnable(this,
			Looper.getMainLooper());
	protected TimeSlot selectedDay;
	protected TimeSlot selectedHour;
	protected AddressInfo address;

	protected int status;
	/** The order's platform type ("sp"): each order page sets its own and hands it to the success page. */
	protected int orderType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			selectedDay = (TimeSlot)savedInstanceState.getSerializable("day_item");
			selectedHour = (TimeSlot)savedInstanceState.getSerializable("hour_item");
			address = (AddressInfo) savedInstanceState.getSerializable("address");
		}
		// Saved state wins. AddressProvider's default address is used only when nothing was saved
		// or the saved address was null.
		if (address == null) {
			address = AddressProvider.getDefaultAddress();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("day_item",selectedDay);
		outState.putSerializable("hour_item", selectedHour);
		outState.putSerializable("address", address);
	}

	void clearState() {

	}

	protected abstract void onAddressChanged(AddressInfo address);


	protected boolean checkLogin(Handler handler) {
		// Returns false and opens the login page when the user is not logged in. A non-null
		// handler goes along wrapped in a Messenger under "handler".
		if (!UserManager.isLogin(this)) {
			if(handler != null){
				Intent intent = new Intent(this, MainAccountActivity.class);
				intent.putExtra("handler", new Messenger(handler));
				startActivity(intent);
			}
			else{
				startActivity(new Intent(this, MainAccountActivity.class));
			}

			return false;
		} else {
			return true;
		}
	}


	/**
	 * submit order
	 *
	 * @param params
	 */
	protected void submitOrder(HashMap params) {
		// The message carries id 3001, which onOrderResult and onOrderError match in order to
		// close the loading dialog.
		Message msg = handler.obtainMessage(3001);
		OrderSubmitter submitter = new OrderSubmitter(this, params,msg);
		showLoading("下单处理中");
		submitter.execute();
	}

	@Override
	protected void onRequestSuccess(int reqId, Object result) {
		super.onRequestSuccess(reqId, result);
		onOrderResult(reqId, result);
	}

	@Override
	protected void onRequestFail(int reqId, NetError error) {
		super.onRequestFail(reqId, error);
		onOrderError(reqId, error);
	}

	protected void onOrderResult(int key,Object obj){
		// Only request 3001 is handled here. A null PayInfo counts as a failed submission and
		// shows the same toast as a network error.
		if (key == 3001) {
			dismissLoading();
			PayInfo payInfo = (PayInfo)obj;
			logger.debug(""+payInfo);
			if (payInfo != null) {
				onOrderSuccess(payInfo);
			} else {
				AppUtil.makeToast(this, R.string.msg_error_submit_order, Toast.LENGTH_SHORT).show();
			}
		} 
	}

	protected abstract void onOrderSuccess(PayInfo payInfo);

	protected void onOrderError(int key,NetError errorResult){
		if (key == 3001) {
			dismissLoading();
			AppUtil.makeToast(this,R.string.msg_error_submit_order, Toast.LENGTH_SHORT).show();
		} else if (key == 3002) {
			onRetry();
		}
	}

	/**
	 * Called when request 3002 fails.
	 */
	protected void onRetry() {
	}

	public abstract void makeOrder();

	protected void showTimePicker() {
		LinkedHashMap params = buildOrderParams();
		// A null parameter map from the subclass means the picker is not shown.
		if(null != params){
			final PickTimeDialog dialog = new PickTimeDialog(this,(com.fenvolin.qualator.buyer.model.TimeSlot) selectedDay,
					(com.fenvolin.qualator.buyer.model.TimeSlot) selectedHour,params);
			dialog.setListener(this);
			dialog.show();
		}
	}
	
	protected abstract LinkedHashMap buildOrderParams();

	@Override
	public void onTimeSelected(TimeSlot day, TimeSlot hour) {
		// The slots are stored before refreshSummary runs, so it reads the new values and
		// onSaveInstanceState keeps them.
		selectedDay = day;
		selectedHour = hour;
		refreshSummary();
	}

	/** Shows the picked time; a page that never opens the picker keeps this default. */
	protected void refreshSummary() {
	}

	protected void pickAddress() {
		// Request 20003 opens the address list in pick mode; its result arrives in
		// onActivityResult below as "picked_address".
		AddressManagerActivity.launchForPick(this, 20003);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 20003 && resultCode == Activity.RESULT_OK) {
			AddressInfo picked = (AddressInfo) data.getSerializableExtra("picked_address");
			// A null pick keeps the current address and skips onAddressChanged.
			if (picked != null) {
				address = picked;
				onAddressChanged(picked);
			}
		}
	}
	
	@Override
	protected void onDestroy(){
		// Dismisses the dialog before the activity is torn down, so it is not left showing over a
		// finished activity.
		dismissLoading();
		super.onDestroy();
	}

	protected String getTimeText() {
		// Both slots are needed. Labels "Tue" and "10:00" give "Tue 10:00", and if either is
		// missing the result is "".
		if (selectedDay != null && selectedHour != null) {
			return selectedDay.getLabel() + " " + selectedHour.getLabel();
		}
		return "";
	}

	protected void showLoading(String msg){
		// There is one dialog per activity; it is created on first use and then reused with each
		// new message.
		if(loadingDialog==null){
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showMessage(msg);
	}

	protected void dismissLoading(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	protected void showLoadingView(){
		loadingInfoView.showLoading();
		loadingInfoView.setVisibility(View.VISIBLE);
	}

	protected void hideLoadingView() {
		// INVISIBLE keeps the loading view's space in the layout.
		loadingInfoView.setVisibility(View.INVISIBLE);
	}

	protected void showLoadingInfo(){
		// Shows the view in its error state rather than the loading state.
		loadingInfoView.showError(true);
		loadingInfoView.setVisibility(View.VISIBLE);
	}

	protected void setTextPrimary(TextView text) {
		text.setTextColor(getResources().getColor(R.color.text_primary));
	}

	protected void setTextSecondary(TextView text) {
		text.setTextColor(getResources().getColor(R.color.text_secondary));
	}
}
