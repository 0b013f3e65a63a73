/*
 * Lets the user pick a place from a paged list of nearby or keyword-matched points of interest and
 * returns it to the caller as a PoiItem result. The last known GPS fix is read once at creation
 * and sent with each request when present. Empty input goes through loadPois and any other text
 * through loadPoisByKeyword; both call the same citywide service with 15 rows per page.
 * currentPage is the shared paging cursor: typing resets it to 0, loadNextPage asks for
 * currentPage + 1, and a non-empty success sets it to the page received. Page 1 replaces the
 * adapter's rows, later pages append, and LoadingInfoView takes over the screen for empty and
 * error states.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolin.net.handler.ResponseError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.PoiAdapter;
import com.fenvolin.qualator.buyer.model.citylocation.QqPOIDO;
import com.fenvolin.qualator.buyer.model.citylocation.ReqRecLocationsParam;
import com.fenvolin.qualator.buyer.model.citylocation.RespLocationResult;
import com.fenvolin.qualator.buyer.model.user.PoiItem;
import com.fenvolin.qualator.buyer.util.GpsManager;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;

import java.util.List;

/**
 * Acts as its own retry listener for LoadingInfoView and its own pull listener for the result
 * list; both are registered during onCreate.
 */
public class SearchAddressActivity extends DefaultActivity implements LoadingInfoView.RefreshListener, PullToRefreshBase.OnRefreshListener2<ListView>{

    /**
     * Intent extra key under which the chosen PoiItem is returned with RESULT_OK.
     */
    public static final String EXTRA_SELECTED_POI = "selected_poi";

    /**
     * Optional screen title; launchWithTitle writes it and initLocationAndTitle reads it.
     */
    private static final String EXTRA_TITLE = "title";

    /**
     * Rows requested per page; a reply with fewer rows than this is treated as the last page.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Page numbers are 1-based, and a reply for this page replaces the list instead of appending
     * to it.
     */
    private static final int FIRST_PAGE = 1;

    private static final int LOAD_MODE_MORE = 2;
    private static final int LOAD_MODE_REFRESH = 1;

    LoadingInfoView loadingInfoView;

    PullAndAutoLoadListView resultList;

    ImageView clearButton;

    EditText keywordInput;

    TextView titleView;

    private int startPage = FIRST_PAGE;

    private PoiAdapter poiAdapter = new PoiAdapter();

    /**
     * Single instance created in onCreate, filled from the tapped row and sent back; it is reused
     * rather than recreated per tap.
     */
    private PoiItem selectedPoi;

    /**
     * Read once in onCreate; when null, requests carry no coordinates and onCreate starts no
     * initial load.
     */
    private GpsManager.LastKnownLocation lastLocation;

    /**
     * Last page loaded with rows for the current text; 0 means nothing is loaded yet, so the next
     * request is page 1.
     */
    private int currentPage;

    private String title;

    private int showLoadingOnRequest;

    /**
     * Starts the screen with neither extras nor a request code.
     */
    public static final void launch(Activity activity){
        WDBRoute.searchAddress(activity,null,null);
    }

    public static final void launchForResult(Activity activity,int requestCode){
        WDBRoute.searchAddress(activity,null,requestCode);
    }

    /**
     * Like launchForResult, but carries a title that replaces the header text when non-empty.
     */
    public static final void launchWithTitle(Activity activity,int requestCode,String title){
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE,title);
        WDBRoute.searchAddress(activity,bundle,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_seach_address);
        // initViews must run first, because setupListeners and initLocationAndTitle both use the
        // view fields it assigns.
        initViews();
        setupListeners();
        initLocationAndTitle();

        resultList.setAdapter(poiAdapter);

        selectedPoi = new PoiItem();

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Ignores positions outside the adapter's range and any row that is not a QqPOIDO.
                Adapter adapter = adapterView.getAdapter();
                if (adapter != null && position >= 0 && position < adapter.getCount()) {
                    Object data = adapter.getItem(position);
                    if (data instanceof QqPOIDO) {
                        QqPOIDO poiItem = (QqPOIDO) data;
                        // Copies title, address and coordinates into selectedPoi, returns it under
                        // EXTRA_SELECTED_POI and closes this screen.
                        selectedPoi.setAddress(poiItem.getAddress());
                        selectedPoi.setName(poiItem.getTitle());
                        selectedPoi.setLatitude(poiItem.getLocation().getLat());
                        selectedPoi.setLongitude(poiItem.getLocation().getLng());
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_SELECTED_POI,selectedPoi);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }
                }
            }
        });
        loadingInfoView.setRefreshListener(this);
        // Without a location the screen stays idle until the user types; with one, it shows the
        // loader and calls onLoadingMore on the list.
        if (lastLocation != null) {
            loadingInfoView.showLoading();
            loadingInfoView.setVisibility(View.VISIBLE);
            resultList.onLoadingMore();
        }
    }

    private void initViews() {
        keywordInput = findViewById(R.id.seach_keyword);
        clearButton = findViewById(R.id.search_x);
        resultList = findViewById(R.id.wdb_address_list);

        titleView= findViewById(R.id.text_title);
        loadingInfoView = findViewById(R.id.loadinginfoview);
    }

    private void initLocationAndTitle() {
        lastLocation = GpsManager.getLastKnownLocation();
        title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void loadNextPage() {
        // Example: right after an edit currentPage is 0, so page 1 is requested and replaces the
        // list; once page 1 has loaded, the next pull asks for page 2 and appends.
        int nextPage = currentPage + 1;
        logger.d("load more page +" + nextPage);
        String keyw = keywordInput.getText().toString();
        // The field's current text picks the variant: empty text lists nearby places, any other
        // text searches by keyword.
        if(TextUtils.isEmpty(keyw)){
            loadPois(nextPage);
        }else{
            loadPoisByKeyword(keyw, nextPage);
        }
    }

    /**
     * 设置监听
     */
    private void setupListeners() {
        keywordInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Rejects the whole inserted chunk if any of its characters is not a
                        // letter, digit, underscore or hyphen, while null keeps the input as
                        // typed. For example, pasting "a b" is dropped entirely because of the
                        // space, whereas letters of any script pass because isLetterOrDigit
                        // accepts them.
                        CharSequence cs = null;
                        for (int i = start; i < end; i++) {
                            if (!Character.isLetterOrDigit(source.charAt(i))
                                    && !Character.toString(source.charAt(i)).equals("_")
                                    && !Character.toString(source.charAt(i)).equals("-")) {
                                cs = "";
                                break;
                            }
                        }
                        return cs;
                    }
                }
        });
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit discards the paging cursor, so the next load starts again at page 1;
                // the list's refresh state is then reset and onLoadingMore is called, the same
                // call onCreate uses for the first load.
                currentPage = 0;
                resultList.onRefreshComplete();
                resultList.onLoadingMore();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // INVISIBLE hides the clear button but keeps its space in the layout.
                if (TextUtils.isEmpty(editable.toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher above, which resets paging and hides this
                // button.
                keywordInput.setText("");
            }
        });
        resultList.setOnRefreshListener(this);
    }
    /**
     * Pull-down is ignored; paging runs only through pull-up and loadNextPage.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        loadNextPage();
    }
    @Override
    public void onRefresh() {
        resultList.onRefreshComplete();
        resultList.onLoadingMore();
    }
    private void loadPoisByKeyword(final String keyword, final int page) {

        ReqRecLocationsParam param = new ReqRecLocationsParam();
        param.setKeyword(keyword);
        // Coordinates are sent as strings, and only when a fix exists.
        if (lastLocation != null) {
            param.setLat(String.valueOf(lastLocation.latitude));
            param.setLng(String.valueOf(lastLocation.longitude));
        }
        param.setPage(page);
        param.setLimit(PAGE_SIZE);
        ClassifyService.getInstance().citywideLocations(param, new ThorLifecycleCallback<RespLocationResult>(SearchAddressActivity.this) {
            @Override
            public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable RespLocationResult result) {
                handleResult(status, result);
            }

            public void handleResult(@NonNull ThorStatus thorStatus, @Nullable RespLocationResult respRecLocations) {

                // Drops the reply if the text changed while the request was in flight, so a slow
                // answer for an older keyword cannot overwrite newer results.
                if (!keyword.equals(keywordInput.getText().toString())) {
                    return;
                }
                // The list is shown before the data check; for an empty first page showEmptyState
                // below hides it again, while an empty later page leaves the existing rows
                // visible.
                showResultList();
                if(respRecLocations!=null &&respRecLocations.getPois()!=null&&respRecLocations.getPois().size()>0) {
                    List<QqPOIDO> poiItemList = respRecLocations.getPois();
                    // currentPage advances only on a non-empty success, so an empty or failed page
                    // is requested again on the next pull.
                    currentPage = page;
                    // Page 1 replaces the rows and scrolls back to the top; later pages are
                    // appended.
                    if (page == FIRST_PAGE) {
                        poiAdapter.setData(poiItemList);
                        resultList.setAdapter(poiAdapter);
                        resultList.setSelection(0);
                    } else {
                        poiAdapter.addData(poiItemList);
                    }

                    // A short page, e.g. 9 of 15 rows, marks the end and stops auto-loading; a
                    // full page of 15 rows keeps paging open.
                    if (poiItemList.size() < PAGE_SIZE) {
                        resultList.onAutoLoadingFinish();
                    } else {
                        resultList.onRefreshComplete();
                    }
                    showResultList();
                }else{
                    // An empty page also ends auto-loading; only an empty first page switches to
                    // the no-data view.
                    resultList.onAutoLoadingFinish();
                    if(page == FIRST_PAGE){
                        showEmptyState();
                    }
                }
            }

            @Override
            public void onFailureWithLifecycle(@NonNull ThorException exception) {
                // With rows already shown, the error stays inside the list: a failed later page
                // pauses auto-loading and a failed first page only ends the refresh, keeping the
                // old rows. With no rows, the error view replaces the list.
                if (poiAdapter != null && poiAdapter.getCount() != 0) {
                    if (page != FIRST_PAGE) {
                        resultList.pauseAutoLoading();
                    } else {
                        resultList.onRefreshComplete();
                    }
                } else {
                    showErrorState(exception);
                }
            }
        });
        if (showLoadingOnRequest == LOAD_MODE_REFRESH) {
            showLoadingState();
        }
    }

    private void loadPois(final int page) {

        ReqRecLocationsParam param = new ReqRecLocationsParam();
        // An empty keyword makes the service list places by location alone.
        param.setKeyword("");
        if (lastLocation != null) {
            param.setLat(String.valueOf(lastLocation.latitude));
            param.setLng(String.valueOf(lastLocation.longitude));
        }
        param.setPage(page);
        param.setLimit(PAGE_SIZE);
        ClassifyService.getInstance().citywideLocations(param, new ThorLifecycleCallback<RespLocationResult>(SearchAddressActivity.this) {
            @Override
            public void onSuccessWithLifecycle(@NonNull ThorStatus status,@Nullable RespLocationResult result) {
                handleResult(status, result);
            }
            public void handleResult(@NonNull ThorStatus thorStatus, @Nullable RespLocationResult respRecLocations) {
                // Discards the reply once the user has typed anything, since keyword results now
                // own the list.
                if (keywordInput.getText().length() > 0) {
                    return;
                }
                // Paging, end-of-list and failure handling match loadPoisByKeyword step for step.
                showResultList();
                if(respRecLocations!=null &&respRecLocations.getPois()!=null&& respRecLocations.getPois().size()>0) {
                    List<QqPOIDO> poiItemList = respRecLocations.getPois();
                    currentPage = page;
                    if (page == FIRST_PAGE) {
                        poiAdapter.setData(poiItemList);
                        resultList.setAdapter(poiAdapter);
                        resultList.setSelection(0);
                    } else {
                        poiAdapter.addData(poiItemList);
                    }
                    if (poiItemList.size() < PAGE_SIZE) {
                        resultList.onAutoLoadingFinish();
                    } else {
                        resultList.onRefreshComplete();
                    }
                    showResultList();
                }else{
                    resultList.onAutoLoadingFinish();
                    if(page == FIRST_PAGE){
                        showEmptyState();
                    }
                }
            }

            @Override
            public void onFailureWithLifecycle(@NonNull ThorException exception) {
                if (poiAdapter != null && poiAdapter.getCount() != 0) {
                    if (page != FIRST_PAGE) {
                        resultList.pauseAutoLoading();
                    } else {
                        resultList.onRefreshComplete();
                    }
                } else {
                    showErrorState(exception);
                }
            }
        });
        if (showLoadingOnRequest == LOAD_MODE_REFRESH) {
            showLoadingState();
        }
    }

    @Override
    protected void onSuccess(int whatApi, Object result) {
        super.onSuccess(whatApi, result);
    }

    @Override
    protected void onFail(int whatApi, ResponseError err) {
        super.onFail(whatApi, err);
    }

    /**
     * The list is made VISIBLE and the status view INVISIBLE, while the helpers below remove the
     * list with GONE and show LoadingInfoView in its loading, no-data or error mode.
     */
    private void showResultList() {
        resultList.setVisibility(View.VISIBLE);
        loadingInfoView.setVisibility(View.INVISIBLE);
    }

    private void showLoadingState() {
        resultList.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showLoading();
    }

    private void showEmptyState() {
        resultList.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showNoData();
    }

    private void showErrorState(ThorException thorException) {
        resultList.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        // Hands the exception to LoadingInfoView, whose refresh listener is this activity's
        // onRefresh.
        loadingInfoView.showError(thorException);
    }
}
