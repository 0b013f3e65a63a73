/*
 * Answers whether the view given by a ViewProvider is scrolled to its top, and can fling that
 * view. The provider is asked again on every call, so the target view may change between calls.
 * Each check is picked by the view's runtime type. isAtTop returns false when there is no provider
 * or view and throws for a type it does not handle. fling2 does nothing for types it does not
 * handle.
 */
package melrelor.scroll;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 判断是否滚动到了顶部
 */
public class ScrollHelper {
    /**
     * Supplies the view that both isAtTop and fling2 act on; it is called anew on each of those
     * calls.
     */
    public interface ViewProvider {
        View getScrollableView();
    }

    private ViewProvider viewProvider;

    public void setViewProvider(ViewProvider viewProvider) {
        this.viewProvider = viewProvider;
    }

    private View getScrollableView() {
        if (viewProvider != null) {
            return viewProvider.getScrollableView();
        }
        return null;
    }

    /**
     * The type is tested in this order. Any view that matches none of the branches raises
     * IllegalStateException, so callers must supply only the types handled below.
     */
    public boolean isAtTop() {
        View scrollableView = getScrollableView();
        if (scrollableView == null) {
            return false;
        }
        boolean top = false;
        if (scrollableView instanceof AdapterView) {
            top = isAdapterViewAtTop((AdapterView<?>) scrollableView);
        } else if (scrollableView instanceof ScrollView) {
            top = isScrollViewAtTop((ScrollView) scrollableView);
        } else if (scrollableView instanceof RecyclerView) {
            top = isRecyclerViewAtTop((RecyclerView) scrollableView);
        } else if (scrollableView instanceof WebView) {
            top = isWebViewAtTop((WebView) scrollableView);
        } else if (scrollableView instanceof com.tencent.smtt.sdk.WebView) {
            top = isTencentWebViewAtTop((com.tencent.smtt.sdk.WebView) scrollableView);
        } else {
            throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        }
        return top;
    }

    /**
     * Only a LinearLayoutManager (or a subclass) can report top. Any other manager, or none, gives
     * false. With no children the list counts as at top. First visible item 0 with its top at 0
     * gives true; the same item with top -20 gives false.
     */
    private static boolean isRecyclerViewAtTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                View firstItem = recyclerView.getChildAt(0);
                if (firstItem == null || (position == 0 && firstItem.getTop() == 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An adapter with no child views counts as at top. Otherwise the first item must be position 0
     * and start exactly at the view's top edge.
     */
    private static boolean isAdapterViewAtTop(AdapterView<?> adapterView) {
        if (adapterView != null) {
            int position = adapterView.getFirstVisiblePosition();
            View firstItem = adapterView.getChildAt(0);
            if (firstItem == null || (position == 0 && firstItem.getTop() == 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any scroll offset at or below zero counts as top.
     */
    private static boolean isScrollViewAtTop(ScrollView scrollView) {
        return scrollView != null && scrollView.getScrollY() <= 0;
    }

    private static boolean isWebViewAtTop(WebView webView) {
        return webView != null && webView.getScrollY() <= 0;
    }

    /**
     * This WebView type reports its page offset through getWebScrollY, not getScrollY.
     */
    private static boolean isTencentWebViewAtTop(com.tencent.smtt.sdk.WebView webView) {
        return webView != null && webView.getWebScrollY() <= 0;
    }

    /**
     * velocityY drives the fling. dx and dy are read only on the list path below Lollipop, where
     * they feed a smooth scroll instead. A null view or an unhandled type, including the SDK
     * WebView, is left untouched.
     */
    public void fling2(int velocityY, int dx, int dy) {
        View scrollableView = getScrollableView();
        if (scrollableView instanceof AbsListView) {
            AbsListView adapterView = ((AbsListView) scrollableView);
            // AbsListView.fling exists only from API 21, hence the fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                adapterView.fling(velocityY);
            } else {
                adapterView.smoothScrollBy(dx, dy);
            }
        } else if (scrollableView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) scrollableView;
            scrollView.fling(velocityY);
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            // A RecyclerView fling here is vertical only; the horizontal velocity is 0.
            recyclerView.fling(0, velocityY);
        } else if (scrollableView instanceof WebView) {
            WebView webView = (WebView) scrollableView;
            webView.flingScroll(0, velocityY);
        }
    }
}
