/*
 * Lists products for the current location and also fetches a coupon, using the list, loading view
 * and loading flag from BaseListFragment. requestLocation sends both requests at once when a last
 * location is known. Otherwise it starts a LocationHelper with a handler bound to this fragment.
 * Product replies (key 1001) are saved in CouponManager and shown through productAdapter. A coupon
 * reply (key 1002) is also saved there, and then the adapter is told to redraw.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.MakeMassageOrderActivity;
import com.fenvolin.qualator.buyer.adapter.MessageProductAdapter;
import com.fenvolin.qualator.buyer.adapter.MessageProductListener;
import com.fenvolin.qualator.buyer.model.massage.CouponInfo2;
import com.fenvolin.qualator.buyer.model.massage.CouponManager;
import com.fenvolin.qualator.buyer.model.massage.MassageProduct;
import com.fenvolin.qualator.buyer.request.massage.CouponRequest;
import com.fenvolin.qualator.buyer.request.massage.MechanicProductRequest;
import com.fenvolin.qualator.buyer.user.UserInfo;
import com.fenvolin.qualator.buyer.user.UserManager;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.util.LocationInfo;
import com.fenvolin.qualator.buyer.view.OnRetryListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductListFragment extends BaseListFragment implements MessageProductListener, OnRetryListener {

	/**
	 * Created in onCreate and returned by createAdapter, so it is null before onCreate runs.
	 */
	MessageProductAdapter productAdapter;

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	productAdapter = new MessageProductAdapter();
    	productAdapter.setListener(this);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	loadingInfoView.setRetryListener(this);
    	listView.setOnItemClickListener(new ProductItemClickListener(this));
    	// Requests start here only while the base class's loading flag is set.
    	if (loading) {
        	requestLocation();
        }
    }

	@Override
	public void onRetry() {
		showLoading();
        // Retry sends both requests again without checking for a location first.
        loadProducts();
        loadRecommended();
	}

	private void requestLocation() {
        // Without a cached location, a LocationHelper is started with an OrderCancelClickHandler
        // bound to this fragment, and this branch sends no request.
        if (LocationHelper.getLastLocation() == null) {
            LocationHelper helper = new LocationHelper(AppUtil.getAppContext(), new OrderCancelClickHandler(this));
            helper.start(300000L, 1000);
        } else {
        	loadProducts();
        	loadRecommended();
        }
    }

    final void loadProducts() {
    	Map<String, String> params = new HashMap<String, String>();
        LocationInfo locationInfo = LocationHelper.getLastLocation();
        // With no known location, the request goes out without lat and lng.
        if (locationInfo != null) {
            params.put("lat", String.valueOf(locationInfo.latitude));
            params.put("lng", String.valueOf(locationInfo.longitude));
        }
        Message msg = requestHandler.obtainMessage(1001);
        MechanicProductRequest request = new MechanicProductRequest(getHostActivity(), params, msg);
        request.execute();
        // The loading view is shown after the request is sent, and only while loading is set.
        if (loading) {
        	showLoading();
        }
    }

    final void loadRecommended() {
    	UserInfo userInfo = UserManager.getUserInfo(getHostActivity());
    	LocationInfo locationInfo = LocationHelper.getLastLocation();
        Map<String, String> params = new HashMap<String, String>();
        if (locationInfo != null) {
            // This request names the coordinates longitude and latitude, unlike lat and lng in
            // loadProducts.
            params.put("longitude", String.valueOf(locationInfo.longitude));
            params.put("latitude", String.valueOf(locationInfo.latitude));
        }
        // ph is added only for a signed-in user; sp is always 3.
        if (userInfo != null) {
        	params.put("ph", userInfo.phone);
        }
        params.put("sp", String.valueOf(3));
        Message msg = requestHandler.obtainMessage(1002);
        CouponRequest couponRequest = new CouponRequest(getHostActivity(), params, msg);
        couponRequest.execute();
    }

    @Override
    protected void onRequestSuccess(int key, Object result) {
        super.onRequestSuccess(key, result);
        if (key == 1001) {
        	// The reply is cast without a check, so it must be a list of MassageProduct or null.
        	ArrayList<MassageProduct> list = (ArrayList<MassageProduct>) result;
        	if (list != null) {
        		// Saved to CouponManager before the adapter gets the list. A null list keeps any
        		// rows already shown.
        		CouponManager.getInstance().saveCoupons(list);
            	productAdapter.setItems(list);
            	showContent();
        	} else if (productAdapter.getCount() == 0) {
        		showErrorInfo(true, null);
        	} else {
        		showContent();
        	}
        } else if (key == 1002) {
        	CouponInfo2 couponInfo2 = (CouponInfo2) result;
            if (couponInfo2 != null) {
            	// Only the save and a redraw happen here. A null coupon reply changes nothing.
            	CouponManager.getInstance().saveCoupon(couponInfo2);
            	productAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onRequestFail(int key, NetError errorResult) {
        super.onRequestFail(key, errorResult);
        // Only product failures change the view; a failed coupon request is ignored.
        if (key == 1001) {
        	// createAdapter returns productAdapter, so this checks the same rows that onRequestSuccess
        	// fills.
        	if (createAdapter().getCount() == 0) {
        		showErrorInfo(true, null);
        	} else {
        		showContent();
        	}
        	// Code 11 adds an auth_failed toast.
        	if (errorResult.getCode() == 11) {
                AppUtil.makeToast(getHostActivity(), R.string.auth_failed, 0).show();
            }
        }
    }

	@Override
	protected BaseAdapter createAdapter() {
		return productAdapter;
	}

	@Override
	public void onOrderClick(MassageProduct product) {
		// Opens the order screen with the product and its price; the other two arguments are
		// fixed.
		MakeMassageOrderActivity.launch(getHostActivity(), product, "0", product.getPrice(), 1);
	}

}
