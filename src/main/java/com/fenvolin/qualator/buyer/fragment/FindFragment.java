/*
 * Shows a location-based discovery list under a pull-to-zoom header image, and reloads it when the
 * header is pulled far enough. onCreateView builds the view tree once and caches it in rootView.
 * onDestroyView detaches that cached tree from its parent so the next onCreateView can return it
 * again. loadData checks the network, shows progress, then asks for fine-location permission.
 * onLocationResult turns a location fix into a city-wide request through requestCityWide. The pull
 * callbacks move a progress image: it rotates with the pull distance and starts a reload when
 * released past a threshold.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.fragment.ut.UTFragment;
import com.fenvolin.qualator.buyer.model.citypage.RequestParam;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.ThemeClickListener;
import com.fenvolin.qualator.buyer.view.localcity.FindBaseView;
import com.fenvolin.qualator.buyer.widget.pulltozoom.PullToZoomBase;
import com.fenvolin.qualator.buyer.widget.pulltozoom.PullToZoomListViewEx;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class FindFragment
        extends UTFragment
        implements LoadingInfoView.OnRetryListener, FindBaseView.BeginGate, PullToZoomBase.OnPullZoomListener {

    private View rootView;
    LoadingInfoView loadingInfoView;
    View searchBar;
    TextView keywordView;
    private View headerView;
    TextView nameView;
    TextView descView;
    TextView locationFailedView;
    private ImageView progressImage;
    WdImageView headerImage;
    private PullToZoomListViewEx listView;

    //定位结果
    volatile boolean locating;
    boolean locationSuccess;
    com.fenvolin.qualator.buyer.util.LocationHelper locationHelper;
    /**
     * Set in onViewCreated when a reused view already holds data; consumed once by onResume to
     * scroll to the top and reload.
     */
    private boolean needsRefresh;

    /**
     * Last absolute pull distance seen by onPullZooming; onPullZoomEnd reads it to decide whether
     * the release should reload.
     */
    private float scrollOffset;

    com.fenvolin.qualator.buyer.adapter.CityFindAdapter adapter;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only on the first call. Later calls reuse rootView, which
        // onDestroyView has already detached from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_find_fragment, null);
            loadingInfoView = rootView.findViewById(R.id.loadinginfoview);
            loadingInfoView.setOnRetryListener(this);

            searchBar = rootView.findViewById(R.id.searchbar);
            keywordView = rootView.findViewById(R.id.seach_keyword);
            keywordView.setOnClickListener(new FindSearchClickListener(this));
            keywordView.setHint("寻找商品、店铺");

            headerView = inflater.inflate(R.layout.wdb_find_header_view, null);
            nameView = headerView.findViewById(R.id.name);
            descView = headerView.findViewById(R.id.desc);
            locationFailedView = headerView.findViewById(R.id.location_failed_desc);

            progressImage = headerView.findViewById(R.id.progress_image);
            // MATRIX scale type is required so that rotateProgress can rotate the image through
            // setImageMatrix.
            progressImage.setScaleType(ImageView.ScaleType.MATRIX);

            GenericDraweeHierarchy hierarchy =
                    new GenericDraweeHierarchyBuilder(getResources())
                            .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                            .build();
            headerImage = new WdImageView(getActivity());
            headerImage.setHierarchy(hierarchy);

            listView = rootView.findViewById(R.id.pull_to_zoom_listview);
            View footerView = new View(getActivity());
            // Non-selectable spacer footer; its height comes from a dimension resource.
            footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.wdb_dp02)));
            PullAndAutoLoadListView refreshView = (PullAndAutoLoadListView) listView.getRootView();
            refreshView.getRefreshableView().addFooterView(footerView, null, false);

            int screenWidth = AppUtil.getScreenWidth(getActivity());
            // Header height is 45% of the screen width, and its top padding is 42% of that. For a
            // 1080 px screen: header 486 px, padding round(204.12) = 204 px.
            int headerHeight = Math.round(screenWidth * 0.45f);
            headerView.setPadding(0, Math.round(headerHeight * 0.42f), 0, 0);
            listView.setHeaderView(headerView);
            listView.setZoomView(headerImage);
            listView.setHeaderViewSize(screenWidth, headerHeight);

            // The scroll listener receives the header height, presumably to relate scrolling to
            // the header size.
            final FindScrollListener listener = new FindScrollListener(this, headerHeight);
            listView.setOnPullZoomListener(this);
            listView.setScrollListener(listener);

            adapter = new com.fenvolin.qualator.buyer.adapter.CityFindAdapter(getActivity(), this);
            refreshView.setAdapter(adapter);
        }

        // The manual latitude/longitude input row appears only in debug or test-server builds. It
        // is rewired on every onCreateView, not only on the first.
        if (com.fenvolin.qualator.buyer.util.DebugSwitch.isDebug() || com.fenvolin.qualator.buyer.util.DebugSwitch.isTestServer()) {
            rootView.findViewById(R.id.location_input_view).setVisibility(View.VISIBLE);
            final EditText lngEdit = rootView.findViewById(R.id.lng_edit);
            final EditText latEdit = rootView.findViewById(R.id.lat_edit);
            rootView.findViewById(R.id.ok_btn).setOnClickListener(new ThemeClickListener(new LocationInputListener(this, latEdit, lngEdit)));
        } else {
            rootView.findViewById(R.id.location_input_view).setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Data already present means the cached view is being reattached, so onResume should
        // refresh it instead of onStart loading it.
        if (hasData()) {
            needsRefresh = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // First load with no progress spinner; an already populated list is handled by the
        // needsRefresh path in onResume.
        if (!hasData()) {
            loadData(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            ((PullAndAutoLoadListView) listView.getRootView()).setSelection(0);
            // Resets the search bar to a fully transparent main color, which matches the header
            // being scrolled back to the top.
            searchBar.setBackgroundColor(com.jalnelix.android.wdb.search.util.ColorUtil.alphaColor(0.0F, getResources().getColor(R.color.wdb_main_color)));
            keywordView.setBackgroundResource(R.drawable.wdb_input_alpha_background);
            // needsRefresh is still true during this call, so loadData suppresses the no-network
            // toast for this automatic refresh.
            loadData(true);
            needsRefresh = false;
        }
    }

    private void loadData(boolean showProgress) {
        final Context context = getActivity();
        // Without network, an empty list shows the full error view. A populated list keeps its
        // content and only gets a toast, plus the spinner stopped.
        if (!AppUtil.hasNetWork(context)) {
            if (!hasData()) {
                loadingInfoView.setVisibility(View.VISIBLE);
                loadingInfoView.showErrorStatus(0, com.fenvolin.qualator.buyer.vap.status.VapStatus.networkError());
            } else {
                if (!needsRefresh) {
                    AppUtil.appDefaultToast(R.string.wdb_network_disable);
                }
                stopProgressAnimation();
            }
        } else {
            // A visible loading view takes precedence and shows its own loading state; the header
            // spinner is used only when showProgress is set.
            if (loadingInfoView.getVisibility() == View.VISIBLE) {
                loadingInfoView.showLoading();
            } else if (showProgress){
                startProgressAnimation();
            }
            //定位
            com.fenvolin.compat.permission.PermissionRequest.with(getActivity())
                    .permission("android.permission.ACCESS_FINE_LOCATION")
                    .callback(new LocationPermissionCallback(this)).request();
        }
    }

    final void onLocationResult(boolean success, double latitude, double longitude) {
        // Drops results while one is already in progress. On success the flag stays set after the
        // request is sent, so this method ignores later results until it is cleared elsewhere.
        if (locating) {
            return;
        }
        locating = true;
        locationSuccess = success;
        if (!locationSuccess) {
            AppUtil.makeToast(getActivity(), R.string.wdb_location_fail, Toast.LENGTH_SHORT).show();
            locating = false;
        } else {
            requestCityWide(String.valueOf(latitude), String.valueOf(longitude));
        }
    }

    private void requestCityWide(final String lat, final String lng) {
        RequestParam param = new RequestParam();
        param.setLat(lat);
        param.setLng(lng);
        // Coordinates are sent as their String.valueOf text; CityWideCallback receives this
        // fragment in both of its arguments.
        VapService.getAresServer().cityGetCityWide(param, new CityWideCallback(this, this));
    }

    final void loadHeaderImage() {
        if (headerImage != null) {
            int screenWidth = AppUtil.getScreenWidth(getActivity());
            // Builds a "res" scheme URI whose path is the drawable resource id, and loads it into
            // a square target of screen width by screen width.
            Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.wdb_app_logo)).build();
            com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher.load(headerImage, uri.toString(), 1.0f, screenWidth, screenWidth);
        }
    }

    public String getPageName() {
        return "TC_all";
    }

    final boolean hasData() {
        // False both before onCreateView has created the adapter and while the adapter is empty.
        return adapter != null && adapter.getCount() > 0;
    }

    private void rotateProgress(float degree) {
        if (progressImage != null) {
            if (progressImage.getVisibility() != View.VISIBLE) {
                progressImage.setVisibility(View.VISIBLE);
            }
            // Any running spin animation is cleared first, so the manual rotation is not
            // overridden.
            progressImage.clearAnimation();
            Matrix matrix = new Matrix();
            // Half the width is used for both pivot coordinates, so the rotation is centred only
            // when the image is square.
            int center = progressImage.getWidth() / 2;
            matrix.postRotate(degree, center, center);
            progressImage.setImageMatrix(matrix);
        }
    }

    private void startProgressAnimation() {
        if (progressImage != null) {
            if (progressImage.getVisibility() != View.VISIBLE) {
                progressImage.setVisibility(View.VISIBLE);
            }
            progressImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.wdb_rotate));
        }
    }

    final void stopProgressAnimation() {
        if (progressImage != null) {
            progressImage.clearAnimation();
            if (progressImage.getVisibility() != View.GONE) {
                progressImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPullZooming(int pullDistance) {
        // Pull feedback is ignored while the full-screen loading or error view is showing.
        if (loadingInfoView == null || loadingInfoView.getVisibility() != View.VISIBLE) {
            scrollOffset = Math.abs(pullDistance);
            // Pulls up to 40 px hide the spinner. Beyond that the image turns one degree per
            // pixel, so a 90 px pull gives 90 degrees.
            if (scrollOffset > 40) {
                rotateProgress(scrollOffset);
            } else {
                stopProgressAnimation();
            }
        }
    }

    @Override
    public void onPullZoomEnd() {
        if (loadingInfoView == null || loadingInfoView.getVisibility() != View.VISIBLE) {
            // Releasing after more than 150 px of pull reloads with the spinner; the offset is
            // reset so a later short pull does not reload again.
            if (scrollOffset > 150) {
                scrollOffset = 0;
                loadData(true);
            } else {
                stopProgressAnimation();
            }
        }
    }

    @Override
    public void onRetry() {
        loadData(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        stopProgressAnimation();

        // Detaching the cached rootView is required because onCreateView returns the same
        // instance, and a view cannot be added to two parents.
        if (rootView != null && rootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }

        if (locationHelper != null) {
            locationHelper.stop(AppUtil.getAppContext());
        }
    }
}
