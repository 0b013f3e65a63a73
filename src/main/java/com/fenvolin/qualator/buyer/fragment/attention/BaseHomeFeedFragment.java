package com.fenvolin.qualator.buyer.fragment.attention;

import android.content.Intent;
import android.net.Uri;

import com.jalnelix.android.wdb.business.common.base.IBaseFragment;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Feed tab base: loads when first shown, or flags the load if the view is not ready yet.
 */
public abstract class BaseHomeFeedFragment extends UTFragment implements IBaseFragment, LoadingInfoView.RefreshListener, OnRefreshListener {

    public static final int PAGE_SIZE = 10;
    public static final int INITIAL_PAGE = 1;

    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms, well inside int range.
     */
    protected static final int REFRESH_INTERVAL_MS = 6 * 60 * 60 * 1000;//6小时

    //占位方法，子类按需重写
    protected void loadData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a hint of true acts. If the view is not prepared, the load is just flagged in
        // pendingLoad, and this method never retries it.
        if (isVisibleToUser) {
            if (isPrepared) {
                pendingLoad = false;
                loadData();
            } else {
                pendingLoad = true;
            }
        }
    }

    protected int page = INITIAL_PAGE;
    protected boolean canLoadMore = true;
    protected int maxPage;
    protected boolean pendingLoad;
    protected boolean isPrepared;
    protected WdRecyclerView recyclerView;

    public WdRecyclerView getRecyclerView() {
        if (recyclerView == null) {
            return null;
        }

        return recyclerView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends any refresh in progress on stop. It is skipped when no list is bound.
        if (recyclerView != null) {
            recyclerView.onRefreshComplete();
        }
    }

    @Override
    public void onTabRefresh() {
        // Tab refresh does nothing until recyclerView is set.
        if (recyclerView != null) {
            refreshData();
        }
    }

    /**
     * Reloads the feed; by default the same as {@link #refreshFeed()}.
     */
    public void refreshData() {
        refreshFeed();
    }

    /**
     * Reloads the feed from its first page. A page that shows no feed of its own does nothing.
     */
    public void refreshFeed() {
    }

    /**
     * Set while the feed's first load after a sign-in (or a preload) is still to come; that load
     * shows the full loading view.
     */
    protected boolean needPreload;

    /**
     * Brings the feed up to date as its holder asks (a tab shown again, a publish done): by default
     * a reload of the feed.
     */
    public void autoRefresh() {
        refreshData();
    }

    /**
     * The holder asks the shown feed to bring itself up to date.
     */
    public void refresh() {
        autoRefresh();
    }

    /**
     * The holder asks for the feed again from its first page (after a sign-out).
     */
    public void reload() {
        resetFeed();
        refresh();
    }

    /**
     * Called once the feed's views are ready; pages that hold other feeds hook in here.
     */
    protected void onFeedPrepared() {
    }

    /**
     * The type of feed the page shows, for its tracking; null where the page names none.
     */
    public String getPageType() {
        return null;
    }

    /**
     * The next page of the feed to load (pages count from {@link #INITIAL_PAGE}); needReload makes
     * the next load start over, and viewCreated tells the view is there.
     */
    protected int pageNo = INITIAL_PAGE;
    protected boolean needReload;
    protected boolean viewCreated;

    /**
     * Starts the feed over from its first page.
     */
    protected void resetFeed() {
        pageNo = INITIAL_PAGE;
        page = INITIAL_PAGE;
        canLoadMore = true;
    }

    /**
     * Called as the page starts, for the pages that reload a stale feed then.
     */
    protected void refreshOnStart() {
    }

    /**
     * Brings the list back to its top and reloads it (a tap on the current tab).
     */
    public void scrollToTopAndRefresh() {
        if (recyclerView != null) {
            recyclerView.setSelection(0);
            refreshData();
        }
    }

    /**
     * The page's name for its tracking: by default its feed type.
     */
    public String getPageName() {
        return getPageType();
    }

    /**
     * What holds the home feeds and follows their app bar: the parent fragment or the activity
     * where it is one, else a holder that takes the offset and does nothing with it.
     */
    protected HomeContainer getHomeContainer() {
        if (getParentFragment() instanceof HomeContainer) {
            return (HomeContainer) getParentFragment();
        }
        if (getActivity() instanceof HomeContainer) {
            return (HomeContainer) getActivity();
        }
        return NO_CONTAINER;
    }

    private static final HomeContainer NO_CONTAINER = new HomeContainer() {
        @Override
        public void setVerticalOffset(int verticalOffset) {
        }
    };

    /**
     * The page that holds the home feeds; a feed's app bar tells it how far it is scrolled.
     */
    public interface HomeContainer {
        void setVerticalOffset(int verticalOffset);
    }

    /**
     * The feed type shown (a tab of the page); kept across a saved state by the pages.
     */
    protected int currentType;

    /**
     * The query parameters of the link that opened the page, and the ones the page adds to its
     * tracking; both are read by {@link #parseIntentParams(Intent)}.
     */
    protected Map<String, String> uriParams;
    protected Map<String, String> extraParams;

    /**
     * The path of the link that opened the page ("/group"), or null when it came without one.
     */
    protected String getRoutePath(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        return uri == null ? null : uri.getPath();
    }

    /**
     * Reads the link's query parameters into uriParams; the page's tracking takes them too
     * (extraParams).
     */
    protected void parseIntentParams(Intent intent) {
        uriParams = new HashMap<>();
        Uri uri = intent == null ? null : intent.getData();
        if (uri != null && !uri.isOpaque()) {
            for (String name : uri.getQueryParameterNames()) {
                uriParams.put(name, uri.getQueryParameter(name));
            }
        }
        extraParams = uriParams;
    }
}
