/*
 * Shows a bottom sheet listing one shop's self-pickup addresses and lets the user pick one.
 * onCreate reads the shop id and binds the views, then resolves location permission. Every
 * location outcome (success, failure, exception, denial) ends in loadAddresses(false), so the
 * first page loads whether or not a fix arrives. Typing in the search box switches to a second
 * list fed by searchAddresses, which pages on its own and ignores stale replies through a request
 * counter. Picking a row stores its id in the static sSelectAddressId, posts a
 * "self_address_select" message carrying the address fields, and finishes.
 */
package com.jalnelix.transaction.cart;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenvolin.compat.permission.OnPermissionListener;
import com.fenvolin.lib.utils.CollectionUtil;
import com.tencent.map.geolocation.TencentLocation;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.util.GpsManager;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.pay.model.GetAddressListReq;
import com.jalnelix.transaction.vap.pay.model.GetAddressListResponse;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own search-box text watcher and as the GpsManager callback, so location results
 * arrive through the onLocation* methods below.
 */
public class SelfDeliveryAddressActivity extends DefaultActivity implements TextWatcher, TextView.OnEditorActionListener, GpsManager.LocationCallback {

    /**
     * Both lists ask for 20 rows per page, and a reply shorter than this is treated as the last
     * page.
     */
    private static final int PAGE_SIZE = 20;
    private String shopId;
    /**
     * Zero-based page index of the main list. It is bumped before a pull-up request and rolled
     * back if that request fails.
     */
    private int pageNum;
    private OnPermissionListener mPermissionListener;
    /**
     * Page index of the search list, reset to 0 whenever the query text changes.
     */
    private int searchPageNum;
    private EditText searchEditText;
    private WdRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LinearLayoutManager searchLayoutManager;
    private AddressAdapter adapter;
    private AddressAdapter searchAdapter;
    private TextView locationNameView;
    private WdRecyclerView searchRecyclerView;
    private TextView cancelSearchView;
    private ImageView closeView;
    private TextView reloadLocationView;

    /**
     * Static, so the choice outlives this activity and is seen by later instances, whose rows
     * compare their id to it to decide the check state.
     */
    public static String sSelectAddressId = "";

    private GpsManager gpsManager;
    /**
     * Coordinates stay 0 until a last-known or fresh fix sets them, and requests include them only
     * when both are nonzero.
     */
    private double longitude;
    private double latitude;
    private SettingCancelReceiver cancelReceiver;
    private SettingSureReceiver sureReceiver;

    /**
     * Bumped for each search request. A reply whose captured id no longer matches is dropped, so a
     * slow answer for older text cannot overwrite newer results.
     */
    private int searchRequestId = 0;

    /**
     * No reload here, so the list stays as already loaded.
     */
    @Override
    public void onLocationUnChanged(TencentLocation tencentLocation) {
        // no op
    }

    @Override
    public void onLocationSuccess(TencentLocation tencentLocation) {
        // Coordinates are stored before the reload so that the page-0 request carries them.
        longitude = tencentLocation.getLongitude();
        latitude = tencentLocation.getLatitude();
        locationNameView.setText(tencentLocation.getName());
        loadAddresses(false);
    }

    @Override
    public void onLocationFail(String s) {
        // Failure still loads the list, using whatever coordinates initLocation seeded, or none.
        locationNameView.setText("获取定位失败");
        loadAddresses(false);
    }

    @Override
    public void onLocationException(Exception e) {
        locationNameView.setText("获取定位失败");
        loadAddresses(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receivers are created before the shop-id check, but they are registered only after it,
        // which is what onDestroy's guard mirrors.
        cancelReceiver = new SettingCancelReceiver();
        sureReceiver = new SettingSureReceiver();

        // A shop id is required. Without one the activity closes before any layout, location work
        // or receiver registration.
        shopId = getIntent().getStringExtra("shopId");
        if (TextUtils.isEmpty(shopId)) {
            finish();
            return;
        }
        setContentView(R.layout.lib_transaction_activity_self_delivery_address);
        // Order matters: the views must be bound before listeners and lists use them, and
        // initLocation creates gpsManager, which requestLocationWithPermission needs.
        bindViews();
        bindClickListeners();
        initRecyclerViews();
        initPermissionListener();
        initLocation();
        requestLocationWithPermission(false);

        // An answer from either settings dialog, sure or cancel, reloads page 0 through the
        // receivers below.
        registerReceiver(cancelReceiver, new IntentFilter("com.jalnelix.permission.SETTING_DIALOG_CANCEL"));
        registerReceiver(sureReceiver, new IntentFilter("com.jalnelix.permission.SETTING_DIALOG_SURE"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receivers are only registered when onCreate got a shop id
        if (!TextUtils.isEmpty(shopId)) {
            unregisterReceiver(cancelReceiver);
            unregisterReceiver(sureReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 70% sheet height is re-applied each time the activity comes to the front.
        adjustWindowHeight();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing zero resources removes the transition animation when leaving this screen.
        overridePendingTransition(0, 0);
    }

    private void initLocation() {
        // This activity is passed as both context and location callback.
        gpsManager = new GpsManager(this, this);
        // Seeding from the last known location lets the first request send coordinates before a
        // fresh fix arrives.
        GpsManager.LastKnownLocation lastKnownLocation = GpsManager.getLastKnownLocation();
        if (lastKnownLocation != null) {
            longitude = lastKnownLocation.longitude;
            latitude = lastKnownLocation.latitude;
        }
    }

    /**
     * Pins the content's root child to the bottom at 70% of the window height. For a 2000 px
     * window, 2000 * 70 / 100 = 1400 px. Multiplying before dividing keeps integer precision. This
     * relies on the root child sitting in a FrameLayout, and nothing changes when its params are
     * null.
     */
    protected void adjustWindowHeight() {
        int windowHeight = TransactionUtil.getWindowHeight(this);
        final int height = windowHeight * 70 / 100;

        ViewGroup contentView = findViewById(android.R.id.content);
        ViewGroup decorView = (ViewGroup) contentView.getChildAt(0);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) decorView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.height = height;

            decorView.setLayoutParams(layoutParams);
        }
    }

    private void initPermissionListener() {
        // Granting permission starts a location request whose result comes back through the
        // onLocation* callbacks. Denial loads the list without a fresh fix.
        mPermissionListener = new OnPermissionListener() {
            @Override
            public void onGranted(List<String> list) {
                startLocationRequest();
            }

            @Override
            public void onDenied(List<String> list) {
                loadAddresses(false);
                locationNameView.setText("获取定位失败");
            }
        };
    }

    private void bindClickListeners() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reloadLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The true flag is handed to checkLocationPermission. The initial request in
                // onCreate passes false.
                requestLocationWithPermission(true);
            }
        });

        cancelSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with empty input, which hides and
                // empties the search list.
                searchEditText.setText("");
            }
        });

        searchEditText.addTextChangedListener(this);

        // Taps on the content frame that no child consumes, such as the area above the
        // bottom-pinned sheet, close the activity.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Non-empty text fades in the search list and the cancel button only on first appearance,
        // then searches page 0 on every change.
        if (!TextUtils.isEmpty(s.toString())) {
            //搜索view淡入显示
            if (searchRecyclerView.getVisibility() != View.VISIBLE) {
                searchRecyclerView.setVisibility(View.VISIBLE);
                // Alpha is reset to 0 first so the fade starts from transparent and not from the
                // last value.
                searchRecyclerView.setAlpha(0f);
                searchRecyclerView.animate().alpha(1f).setDuration(300).start();

                cancelSearchView.setVisibility(View.VISIBLE);
                cancelSearchView.setAlpha(0f);
                cancelSearchView.animate().alpha(1f).setDuration(300).start();
            }


            // Every keystroke sends a new request, and searchRequestId keeps only the newest
            // reply.
            searchAddresses(s.toString(), false);
        } else {
            if (searchRecyclerView.getVisibility() == View.VISIBLE) {
                // The search data is cleared on hide so old results do not flash when the search
                // list appears again.
                searchRecyclerView.setVisibility(View.INVISIBLE);
                if (searchAdapter.getData() != null) {
                    searchAdapter.getData().clear();
                    searchAdapter.notifyDataSetChanged();
                }

                cancelSearchView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * pullUp true appends the next page to the main list. false reloads page 0 and replaces the
     * data.
     */
    private void loadAddresses(final boolean pullUp) {
        if (pullUp) {
            pageNum++;
        } else {
            // A reload from page 0 re-enables pull-up, which an earlier short page may have
            // paused.
            recyclerView.reopenPullUp();
            pageNum = 0;
        }

        GetAddressListReq getAddressListReq = new GetAddressListReq();
        getAddressListReq.page_num = pageNum;
        getAddressListReq.page_size = PAGE_SIZE;
        //类型：2-自提地址
        getAddressListReq.type = 2;
        getAddressListReq.seller_id = shopId;

        // A coordinate of exactly 0 on either axis counts as unknown, so such a fix is sent
        // without coordinates.
        if (latitude != 0 && longitude != 0) {
            getAddressListReq.latitude = String.valueOf(latitude);
            getAddressListReq.longitude = String.valueOf(longitude);
        }
        ThorService.getPayThorServer().getAddressList(getAddressListReq, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object o) {
                handleResponse(thorStatus, (GetAddressListResponse) o);
            }

            public void handleResponse(ThorStatus thorStatus, GetAddressListResponse response) {
                // The refresh indicator is stopped first, whatever the reply holds.
                recyclerView.onRefreshComplete();
                if (response != null && !CollectionUtil.isEmpty(response.shopAddressDetailRespDTOList)) {
                    if (!pullUp) {
                        // The list scrolls to the top on a page-0 reload so the replaced data is
                        // shown from its first row.
                        ReportRecycleView contentView = (ReportRecycleView) recyclerView.getContentView();
                        contentView.scrollToPosition(0);
                        adapter.setNewData(response.shopAddressDetailRespDTOList);
                    } else {
                        adapter.addData(response.shopAddressDetailRespDTOList);
                    }

                    //检查当前页的size
                    if (response.shopAddressDetailRespDTOList.size() < PAGE_SIZE) {
                        // For example, a page of 13 rows is below 20, so no further pull-up
                        // request is made until a page-0 reload reopens it.
                        recyclerView.pauseAutoLoading();
                    }

                } else {
                    //无数据时停止自动加载
                    recyclerView.pauseAutoLoading();
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // A failed page-0 load only stops the indicators. A failed pull-up moves pageNum
                // back (for example 3 to 2) so the next pull-up retries the same page, and it
                // shows the error text.
                if (!pullUp) {
                    recyclerView.onAutoLoadingFinish();
                    recyclerView.onRefreshComplete();
                } else {
                    pageNum--;
                    recyclerView.onAutoLoadingFinish();
                    ToastManager.appDefaultToast(SelfDeliveryAddressActivity.this, e.getDescription());
                }
            }
        });
    }

    /**
     * Mirrors loadAddresses but filters by name_like and tags each request with an id checked in
     * both callbacks.
     */
    private void searchAddresses(final String name, final boolean pullUp) {
        if (pullUp) {
            searchPageNum++;
        } else {
            searchRecyclerView.reopenPullUp();
            searchPageNum = 0;
        }

        // The id is captured in a final local so the callbacks can compare it with the current
        // counter.
        final int requestId = ++searchRequestId;


        GetAddressListReq getAddressListReq = new GetAddressListReq();
        getAddressListReq.page_num = searchPageNum;
        getAddressListReq.page_size = PAGE_SIZE;
        //类型：2-自提地址
        getAddressListReq.type = 2;
        getAddressListReq.seller_id = shopId;
        getAddressListReq.name_like = name;

        if (latitude != 0 && longitude != 0) {
            getAddressListReq.latitude = String.valueOf(latitude);
            getAddressListReq.longitude = String.valueOf(longitude);
        }

        ThorService.getPayThorServer().getAddressList(getAddressListReq, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object o) {
                handleResponse(thorStatus, (GetAddressListResponse) o);
            }

            public void handleResponse(ThorStatus thorStatus, GetAddressListResponse response) {
                // A newer search has started since this one, so its reply is discarded untouched.
                if (requestId != searchRequestId) {
                    return;
                }
                searchRecyclerView.onRefreshComplete();
                if (response != null && !CollectionUtil.isEmpty(response.shopAddressDetailRespDTOList)) {
                    if (!pullUp) {
                        ReportRecycleView contentView = (ReportRecycleView) searchRecyclerView.getContentView();
                        contentView.scrollToPosition(0);
                        searchAdapter.setNewData(response.shopAddressDetailRespDTOList);
                    } else {
                        searchAdapter.addData(response.shopAddressDetailRespDTOList);
                    }

                    //检查当前页的size
                    if (response.shopAddressDetailRespDTOList.size() < PAGE_SIZE) {
                        searchRecyclerView.pauseAutoLoading();
                    }

                } else {
                    //无数据时清空列表并停止自动加载
                    if (searchAdapter.getData() != null) {
                        // Clearing on an empty reply keeps results from the previous text from
                        // lingering under a query that matched nothing.
                        searchAdapter.getData().clear();
                        searchAdapter.notifyDataSetChanged();
                    }
                    searchRecyclerView.pauseAutoLoading();
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                if (requestId != searchRequestId) {
                    return;
                }
                // Unlike the main list, a failed search shows the error for page 0 too, and it
                // rolls back only pull-up pages.
                if (pullUp) {
                    searchPageNum--;
                }
                searchRecyclerView.onAutoLoadingFinish();
                searchRecyclerView.onRefreshComplete();
                ToastManager.appDefaultToast(SelfDeliveryAddressActivity.this, e.getDescription());
            }
        });
    }

    private void requestLocationWithPermission(boolean reload) {
        // Runtime location permission exists only from API 23. Below that, location is requested
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!gpsManager.checkLocationPermission(reload)) {
                // The failure text is shown at once while permission is pending, and the outcome
                // is then routed through mPermissionListener.
                locationNameView.setText("获取定位失败");
                GpsManager.requestLocationPermission(new GpsManager.IRequestPermissionListener() {
                    @Override
                    public void onGranted() {
                        mPermissionListener.onGranted(null);
                    }

                    @Override
                    public void onDenied() {
                        mPermissionListener.onDenied(null);
                    }
                }, this);
            } else {
                startLocationRequest();
            }
        } else {
            startLocationRequest();
        }
    }

    private void startLocationRequest() {
        // The result arrives asynchronously through the onLocation* callbacks, each of which
        // reloads page 0 except onLocationUnChanged.
        gpsManager.requestLocation(0L, 0);
    }

    private void initRecyclerViews() {
        // Both lists load more only from the end. Their pull-down handlers are empty.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
        recyclerView.removeDefaultItemDecoration();
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
            }

            @Override
            public void onPullUpToRefresh() {
                loadAddresses(true);
            }
        });
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new AddressAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        searchRecyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        searchRecyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
        searchRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
            }

            @Override
            public void onPullUpToRefresh() {
                // Pull-up reads the current text so that further pages continue the same query.
                searchAddresses(searchEditText.getText().toString(), true);
            }
        });
        searchRecyclerView.removeDefaultItemDecoration();
        searchLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // A separate adapter instance keeps search rows apart from the main list's data.
        searchAdapter = new AddressAdapter();
        searchRecyclerView.setLayoutManager(searchLayoutManager);
        searchRecyclerView.setAdapter(searchAdapter);

    }

    private void bindViews() {
        closeView = findViewById(R.id.close_dialog);
        locationNameView = findViewById(R.id.tv_location_name);
        reloadLocationView = findViewById(R.id.tv_reload_location);
        searchEditText = findViewById(R.id.edt_search);
        recyclerView = findViewById(R.id.rcv_content);
        searchRecyclerView = findViewById(R.id.rcv_search_content);
        cancelSearchView = findViewById(R.id.tv_cancel_search);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    /**
     * Opens the picker for one shop. The shop id must be non-empty or the activity closes
     * immediately.
     */
    public static void startActivity(Context context, ArrayList<ConfirmOrderRespProxyDTO.BuyerAddress.DeliveryAddress> data, String shopId) {
        Intent intent = new Intent(context, SelfDeliveryAddressActivity.class);
        if (context instanceof Application) {
            // A non-activity context has no task to join, so NEW_TASK is needed to start an
            // activity from the Application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("data", data);
        intent.putExtra("shopId", shopId);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        // ActivityStore is notified before the activity finishes. The start overrides below record
        // each outgoing start.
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
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    class SettingSureReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again although the registered filter matches only this action.
            if ("com.jalnelix.permission.SETTING_DIALOG_SURE".equals(intent.getAction())) {
                loadAddresses(false);
            }
        }
    }

    class SettingCancelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.jalnelix.permission.SETTING_DIALOG_CANCEL".equals(intent.getAction())) {
                loadAddresses(false);
            }
        }
    }

    /**
     * Shared by the main and search lists. convert casts every item to AddressDetail, so both must
     * hold only that type.
     */
    class AddressAdapter extends BaseQuickAdapter {

        protected void bindItem(BaseViewHolder holder,
                             GetAddressListResponse.AddressDetail item,
                             int position) {
            ((AddressViewHolder) holder).bind(item);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return new AddressViewHolder(mLayoutInflater.inflate(R.layout.lib_transaction_layout_self_delivery_address_item, parent, false));
        }

        class AddressViewHolder extends BaseViewHolder {
            AppCompatCheckBox checkBox;
            TextView nameView;
            TextView addressView;
            TextView timeView;
            TextView contactView;
            TextView distanceView;

            public AddressViewHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.checkbox);
                nameView = itemView.findViewById(R.id.tv_name);
                addressView = itemView.findViewById(R.id.tv_address);
                timeView = itemView.findViewById(R.id.tv_time);
                contactView = itemView.findViewById(R.id.tv_contact);
                distanceView = itemView.findViewById(R.id.tv_distance);
            }

            public void bind(final GetAddressListResponse.AddressDetail detail) {
                // detail.id must be non-null, because equals is called on it.
                if (detail.id.equals(sSelectAddressId)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                if (!TextUtils.isEmpty(detail.distance)) {
                    distanceView.setText(detail.distance);
                    distanceView.setVisibility(View.VISIBLE);
                } else {
                    distanceView.setVisibility(View.GONE);
                }

                // A list holding a single row shows that row checked even if it was never picked.
                if(getItemCount()==1){
                    checkBox.setChecked(true);
                }

                nameView.setText(detail.name);
                addressView.setText(detail.address_str);
                // Joins the date and time text with a space only when both are present. For
                // example, "Mon-Fri" and "9:00-18:00" give "Mon-Fri 9:00-18:00", either one alone
                // gives itself, and neither gives an empty string.
                String timeStr = "";
                if (detail.business != null) {
                    if (!TextUtils.isEmpty(detail.business.business_date_ch)) {
                        timeStr += detail.business.business_date_ch;
                    }
                    if (!TextUtils.isEmpty(detail.business.business_time)) {
                        if (!TextUtils.isEmpty(timeStr)) {
                            timeStr += " ";
                        }
                        timeStr += detail.business.business_time;
                    }
                }
                timeView.setText(timeStr);


                // Copied to a final local so both click listeners can include it in the posted
                // message.
                final String addressTime = timeStr;

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recorded before posting so that any later instance checks this row.
                        sSelectAddressId = detail.id;
                        WDMessager.getInstance().post(WDMessage.builder().
                                extra("address", detail.address_str).
                                extra("shop_name", detail.name).
                                extra("address_id", detail.id).
                                extra("address_time", addressTime).
                                route("self_address_select").build());

                        finish();
                    }
                });

                // A tap anywhere on the row does the same as tapping the check box: record, post,
                // finish.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sSelectAddressId = detail.id;
                        WDMessager.getInstance().post(WDMessage.builder().
                                extra("address", detail.address_str).
                                extra("shop_name", detail.name).
                                extra("address_id", detail.id).
                                extra("address_time", addressTime).
                                route("self_address_select").build());

                        finish();
                    }
                });
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item, int position) {
            bindItem(helper, (GetAddressListResponse.AddressDetail) item, position);
        }
    }
}
