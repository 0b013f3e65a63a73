/*
 * Shows one product theme: an optional header with the theme's picture, name and description, a
 * list of its products, and a floating card that names the next theme. The owner passes in the
 * theme with setTheme and a ThemePager with setListener before the view is created. onViewCreated
 * then fills the views, picks an adapter by showStyle and sets the pull mode from prev, next and
 * more. Pulling at the end either fetches another page of products through ClassifyService or asks
 * the ThemePager for the next theme, and pulling at the start asks it for the previous theme.
 * While such a theme switch is pending, page answers are ignored until onRefreshFinished runs.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ProductThemeAdapter;
import com.fenvolin.qualator.buyer.adapter.ProductThemeDefaultAdapter;
import com.fenvolin.qualator.buyer.adapter.ProductThemeStyleOneAdapter;
import com.fenvolin.qualator.buyer.model.ProductThemeBean;
import com.fenvolin.qualator.buyer.request.ProductThemeRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.fenvolin.qualator.buyer.view.ClickListenerWrapper;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.DefaultFragment;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 商品专题详情
 */
public class ProductThemeFragment extends DefaultFragment
        implements View.OnTouchListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullAndAutoLoadListView listView;
    private View headerView;
    private View floatView;

    /**
     * The theme on show. A page answer replaces it, so after that prev, next and more come from
     * the latest page.
     */
    private ProductThemeBean theme;
    private ThemePager listener;

    /**
     * Created in onViewCreated, so page answers rely on a theme having been set before the view
     * existed.
     */
    private ProductThemeAdapter itemAdapter;
    /**
     * Next page number to request. The first request asks for page 2, and each answer with more
     * set moves it on by one, so 2, then 3.
     */
    private int page = 2;

    /**
     * Fed every touch on the inner list, so flings can show or hide the floating card.
     */
    private GestureDetector gestureDetector;

    /**
     * True from the moment a pull hands a theme switch to the ThemePager until onRefreshFinished.
     * Page answers that arrive in this window change nothing except loadingMore.
     */
    private boolean refreshPending;
    /**
     * Blocks a second page request while one is in flight. It is cleared on success or failure.
     */
    private boolean loadingMore;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wdb_product_theme_fragment,null);
        listView = root.findViewById(R.id.theme_listview);
        floatView = root.findViewById(R.id.theme_float_view);

        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(this);
        // Touches on the inner ListView go through onTouch to the gesture detector.
        listView.getRefreshableView().setOnTouchListener(this);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // At the end of the list the card is considered only when no refresh is running
                // and auto loading is not paused.
                if(!listView.isRefreshing()&&!listView.isAutoLoadingPause()) {
                    updateFloatView();
                }
            }
        });

        floatView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap needs a network. It switches the list to PULL_FROM_END and starts
                // refreshing, so onPullUpToRefresh goes to the next theme instead of loading
                // another page, even when more is set.
                if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), R.string.wdb_network_disable);
                }else{
                    if(listView!=null) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        listView.setRefreshing(true);
                    }
                }
            }
        }));
        gestureDetector = new GestureDetector(getActivity(),flingListener);

        // Inflated with no parent. It is only added to the list in onViewCreated, and only when
        // the theme has a picture.
        headerView = inflater.inflate(R.layout.wdb_theme_header_view,null);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a theme nothing is filled and no adapter is set, so setTheme must come before
        // the view is created.
        if(theme!=null) {
            if (!TextUtils.isEmpty(theme.pic)) {
                WdImageView imageView = headerView.findViewById(R.id.theme_header_image);
                TextView nameView = headerView.findViewById(R.id.theme_header_name);
                TextView descView = headerView.findViewById(R.id.theme_header_desc);

                // A zero ratio falls back to 0.75, which gives the image an aspect ratio of 1 /
                // 0.75, about 1.33. Any other value is used as given.
                if(theme.ratio==0){
                    theme.ratio = 0.75f;
                }
                imageView.setAspectRatio(1 / theme.ratio);
                imageView.load(theme.pic);
                nameView.setText(theme.name);
                descView.setText(theme.description);

                listView.getRefreshableView().addHeaderView(headerView);
            }

            // The card gets the next theme's texts here, but its visibility stays as the layout
            // set it until updateFloatView or a fling changes it.
            if(theme.next!=null){
                TextView nameView = floatView.findViewById(R.id.float_view_name);
                TextView descView = floatView.findViewById(R.id.float_view_desc);

                nameView.setText(theme.next.name);
                descView.setText(theme.next.description);
            }

            if (theme.showStyle == 1) {
                itemAdapter = new ProductThemeStyleOneAdapter(getActivity());
            } else {
                itemAdapter = new ProductThemeDefaultAdapter(getActivity());
            }

            // The third argument is true only when no more pages remain and a next theme exists.
            // For example, more false with next set gives true.
            itemAdapter.setData(theme.reqId, theme.products, !theme.more&&theme.next!=null,theme.themeId);

            listView.setAdapter(itemAdapter);

            updateRefreshMode();
            // With no products there is no list end to reach, so the card is shown at once if a
            // next theme exists.
            if(theme.products==null||theme.products!=null&&theme.products.size()==0){
                updateFloatView();
            }
        }
    }

    /**
     * Shows the card only when the current theme has a next theme and hides it otherwise. It does
     * nothing before the view exists.
     */
    private void updateFloatView(){
        if (floatView == null) return;
        if(theme!=null&&theme.next!=null) {
            floatView.setVisibility(View.VISIBLE);
        }else{
            floatView.setVisibility(View.GONE);
        }
    }

    private GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (floatView != null) {
                // A positive velocityY is a fling down the screen; it shows the card if a next
                // theme exists, and any other fling hides it. The superclass result is returned,
                // so the fling is not consumed here.
                if (velocityY > 0 && theme != null && theme.next != null) {
                    floatView.setVisibility(View.VISIBLE);
                } else {
                    floatView.setVisibility(View.GONE);
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    /**
     * Maps prev, next and more to a pull mode. Prev and next with more false gives BOTH. Prev,
     * next and more all set falls into the prev branch and gives PULL_START_AND_AUTO_REFRESH. Only
     * more gives AUTO_LOAD, and nothing set gives DISABLED.
     */
    private void updateRefreshMode(){
        if(theme.prev!=null&&theme.next!=null&&!theme.more){
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }else if(theme.prev!=null){
            if(!theme.more) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }else{
                listView.setMode(PullToRefreshBase.Mode.PULL_START_AND_AUTO_REFRESH);
            }
        }else if(theme.next!=null){
            if(!theme.more) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }else{
                listView.setMode(PullToRefreshBase.Mode.AUTO_LOAD);
            }
        }else if(theme.more){
            listView.setMode(PullToRefreshBase.Mode.AUTO_LOAD);
        }else{
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }


    public void setListener(ThemePager l){
        listener= l;
    }

    public void setTheme(ProductThemeBean theme) {
        this.theme = theme;
    }


    /**
     * Asks for up to 30 products of the current theme at the current page. The loadingMore flag
     * drops calls made while a request is out, and the callback is built with this fragment as its
     * lifecycle owner.
     */
    private void loadNextPage(){
        if(!loadingMore) {
            loadingMore = true;
            ProductThemeRequest request = new ProductThemeRequest();
            request.setThemeId(theme.themeId);
            request.setPage(page);
            request.setLimit(30);

            ClassifyService.getInstance().getThemeItems(request, new ThorLifecycleCallback<ProductThemeBean>(this) {
                @Override
                public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable ProductThemeBean data) {
                    onThemeLoaded(data);
                }

                @Override
                public void onFailureWithLifecycle(@NonNull ThorException exception) {
                    onLoadFailed(exception);
                }
            });
        }
    }

    /**
     * Clears loadingMore first, so the next page can be requested even when this answer is
     * ignored. A null answer pauses auto loading. Otherwise the items are appended. If more pages
     * remain, page advances and the pull ends; if not, auto loading is finished and
     * updateRefreshMode re-reads prev and next from the new theme, for example giving
     * PULL_FROM_END when only next is set.
     */
    private void onThemeLoaded(Object data){
        loadingMore = false;
        if(!refreshPending) {
            if (data == null) {
                listView.pauseAutoLoading();
                return;
            }
            theme = (ProductThemeBean) data;
            itemAdapter.addData(theme.products, !theme.more && theme.next != null);
            if (theme.more) {
                page++;
                listView.onRefreshComplete();
            } else {
                listView.onAutoLoadingFinish();
                updateRefreshMode();
            }
        }
    }

    /**
     * Outside a theme switch, a failure shows a toast and pauses auto loading. During a switch
     * only loadingMore is cleared.
     */
    private void onLoadFailed(ThorException exception){
        loadingMore = false;
        if(!refreshPending) {
            ToastManager.appDefaultToast(getContext(), exception);
            listView.pauseAutoLoading();
        }
    }

    /**
     * Ends a theme switch: page answers are handled again, and the list leaves its refreshing
     * state if the view exists.
     */
    public void onRefreshFinished(){
        refreshPending = false;
        if(listView!=null)
            listView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The pull is handed off only when a ThemePager is set and the theme has a previous theme
        // with an id. refreshPending then holds until onRefreshFinished.
        if(listener!=null&&theme!=null&&theme.prev!=null&&theme.prev.themeId!=null){
            refreshPending = true;
            listener.loadPage(ThemePager.DIRECTION_PREV,theme.prev.themeId);
        }else{
            // Posted rather than called at once, so the pull is ended after this callback returns.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    onRefreshFinished();
                }
            });
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if(theme!=null) {
            // More pages are loaded unless the mode is BOTH or PULL_FROM_END. A tap on the card
            // sets PULL_FROM_END, and a theme with no more pages can get either mode; in those
            // modes the end pull means the next theme.
            if (theme.more && listView.getMode() != PullToRefreshBase.Mode.BOTH&&listView.getMode() != PullToRefreshBase.Mode.PULL_FROM_END) {
                loadNextPage();
            }else {
                if (listener != null&&theme.next!=null&&theme.next.themeId!=null) {
                    // The card is hidden as soon as the next theme is requested.
                    if(floatView!=null&&floatView.getVisibility()==View.VISIBLE){
                        floatView.setVisibility(View.GONE);
                    }
                    refreshPending = true;
                    listener.loadPage(ThemePager.DIRECTION_NEXT, theme.next.themeId);
                } else {
                    // With no next theme to go to, auto loading is finished and paused. This is
                    // posted on the list's queue so it runs after this callback returns.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onAutoLoadingFinish();
                            listView.pauseAutoLoading();
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's answer is returned, so a touch it reports as handled is not passed on to
        // the list.
        return gestureDetector.onTouchEvent(event);
    }


    /**
     * Implemented by the owner that swaps themes. loadPage gets DIRECTION_PREV or DIRECTION_NEXT
     * and the id of the theme to show.
     */
    public interface ThemePager{
        int DIRECTION_PREV = 0;
        int DIRECTION_NEXT = 1;
        void loadPage(int direction,String themeId);
    }
}
