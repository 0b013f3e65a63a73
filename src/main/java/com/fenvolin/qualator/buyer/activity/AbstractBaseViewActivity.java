/*
 * Base page that ties a list of presenters to the activity lifecycle and maps the page's hooks
 * onto the full-title-bar base class. In onCreate it sets up the back button, runs onTitleCreated,
 * reads the link's query into pageParams, then lets subclasses fill lifecycleListeners through
 * showMenuPopup and calls init() and onCreate() on each. Every later lifecycle callback goes to
 * the same presenters after the super call. The title bar, menu, click, retry and loading, empty
 * and error methods are thin aliases that chain down to the base class, so a subclass may override
 * whichever name it was written against.
 */
package com.fenvolin.qualator.buyer.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.mvp.MvpTask;
import com.fenvolin.qualator.buyer.pagemodel.PageModel;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.util.ListEvent;
import com.fenvolin.qualator.buyer.widget.titlebar.TitleBarAction;
import com.fenvolin.qualator.buyer.widget.titlemenu.TitleMenuItem;
import com.jalnelix.android.wdb.business.ui.floatmenu.MenuItem;
import com.jalnelix.android.wdb.shop.activity.FullTitleBarActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractBaseViewActivity extends FullTitleBarActivity {

    /**
     * Presenters that receive each lifecycle callback in list order. The list is filled once in
     * onCreate by the add hooks, and null entries are skipped everywhere.
     */
    private List<BasePresenter> lifecycleListeners = new ArrayList<>();

    /** The parameters of the link that opened the page, or null when it came without any. */
    protected Map<String, String> pageParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back view is looked up after super.onCreate. Its visibility follows isBackEnabled,
        // which defaults to hasBackButton and so to true.
        View back = getTitleBar().findViewById(com.jalnelix.android.wdb.shop.R.id.wdb_back);
        back.setVisibility(isBackEnabled() ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subclass hook runs first and the page then closes, so onBackClick runs just
                // before finish and does not replace it.
                onBackClick();
                finish();
            }
        });
        onTitleCreated();
        // Query parameters become pageParams only for a hierarchical link with at least one
        // parameter; otherwise pageParams stays null. For a query of id=5&tab=2 the map is {id=5,
        // tab=2}. A repeated name keeps the value that getQueryParameter returns, which is its
        // first one.
        Uri link = getIntent().getData();
        if (link != null && link.isHierarchical() && !link.getQueryParameterNames().isEmpty()) {
            pageParams = new HashMap<>();
            for (String name : link.getQueryParameterNames()) {
                pageParams.put(name, link.getQueryParameter(name));
            }
        }
        // Presenters are collected only now, so pageParams and the title are already set when they
        // start. init() and then onCreate() run on each presenter in the order it was added.
        showMenuPopup(lifecycleListeners);
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    listener.init();
                    listener.onCreate();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        // Here and in each forwarder below, the base class handles the event first and the
        // presenters follow.
        super.onStart();
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onStart();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onResume();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onRestart();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onPause();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Presenters get onDestroy only after super.onDestroy has run.
        super.onDestroy();
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onDestroy();
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onDetachedFromWindow();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    // Presenters are only told that state is being saved. The Bundle is not passed
                    // to them, so nothing they hold is written into it here.
                    listener.onSaveInstanceState();
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    // Restore is likewise signalled without the Bundle.
                    listener.onRestoreInstanceState();
                }
            }
        }
    }


    /**
     * The same list goes to all three add hooks, so presenters, page models and tasks end up in
     * one list. The raw casts let each hook see that list under its own element type.
     */
    protected void showMenuPopup(List<BasePresenter> lifecycleListeners) {
        addPresenters(lifecycleListeners);
        addPageModels((List) lifecycleListeners);
        collectTasks((List) lifecycleListeners);
    }

    /** The pages of the list version name the presenter step addPresenters. */
    protected void addPresenters(List presenters) {
    }

    /** Page models are presenters that report through a callback; they follow the page the same way. */
    protected void addPageModels(List<PageModel> pageModels) {
    }

    /** The pages of the task version name the presenter step collectTasks. */
    protected void collectTasks(List<MvpTask> tasks) {
    }

    protected abstract View createContentView(ViewGroup parent);

    @Override
    protected View inflateContentView(ViewGroup container) {
        // Content comes from createContentView, which every concrete page must provide.
        return createContentView(container);
    }

    protected boolean isTitleFloating() {
        return false;
    }

    @Override
    protected boolean isTitleBarFloat() {
        // The title bar floats only when isTitleFloating says so, and that is false by default.
        return isTitleFloating();
    }

    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean isShowTitleBar() {
        // The bar is shown only when hasTitleBar is true and isTitleBarHidden is false; the
        // defaults of both leave the bar shown.
        return hasTitleBar() && !isTitleBarHidden();
    }

    /** The pages of the menu version name the hidden standard title bar isTitleBarHidden. */
    protected boolean isTitleBarHidden() {
        return useCustomTitleBar();
    }

    /** A page that draws its own title bar hides the standard one. */
    protected boolean useCustomTitleBar() {
        return false;
    }

    /** The page's title bar actions (getTitleBarActions) as the bar's menu items, in their order. */
    protected List getTitleActions() {
        List<TitleBarAction> actions = getTitleBarActions();
        // When the page has no actions this returns null, not an empty list.
        if (actions == null) {
            return null;
        }
        List<MenuItem> items = new ArrayList<>();
        // Each action keeps its list index as its position, and only TYPE_MORE actions go into the
        // float menu. For three actions where the last is TYPE_MORE, the positions are 0, 1 and 2,
        // and just the third lands in the float menu.
        for (int i = 0; i < actions.size(); i++) {
            TitleBarAction action = actions.get(i);
            items.add(new MenuItem.Builder(this).setId(action.id).setIconResId(action.iconRes).setPosition(i)
                    .setIsShowInFloatMenu(action.type == TitleBarAction.TYPE_MORE).build());
        }
        return items;
    }

    protected List<TitleBarAction> getTitleBarActions() {
        return null;
    }

    @Override
    protected List onCreateMenuItem() {
        // Null means no items. That happens both when hasMenu is false and when getTitleBarActions
        // gives nothing, since by default createMenuItems returns getTitleActions.
        return hasMenu() ? createMenuItems() : null;
    }

    /** Whether the title bar shows the page's menu items (createMenuItems). */
    protected boolean hasMenu() {
        return true;
    }

    /** The pages of the menu version build the bar's menu items here (TasteMenuBuilder's). */
    protected List createMenuItems() {
        return getTitleActions();
    }

    /** A list that this page shows changed elsewhere (ListEvent), as BaseActivity.onListEvent. */
    protected void handleListEvent(ListEvent listEvent) {
    }

    protected void onTitleActionClick(int id) {
        onTitleBarActionClick(id);
    }

    protected void onTitleBarActionClick(int id) {
    }

    @Override
    protected void onMenuItemClick(int id) {
        // A menu tap goes through onTitleActionClick to onTitleBarActionClick, so a subclass that
        // overrides either level receives the item id.
        onTitleActionClick(id);
    }

    /** Runs once the title bar and the content view stand, before the presenters are added. */
    protected void onTitleCreated() {
    }

    /** The loading view's retry. */
    @Override
    public void onRefresh() {
        // Retry runs from onRefresh to onRetry to onReload, and the default onReload does nothing.
        onRetry();
    }

    public void onRetry() {
        onReload();
    }

    protected void onReload() {
    }

    /**
     * These are default answers for subclasses to override: false, false, null, and a no-op for
     * onDataChanged.
     */
    protected boolean isSwipeEnabled() {
        return false;
    }

    protected boolean isNetworkRequired() {
        return false;
    }

    protected List getDataList() {
        return null;
    }

    protected void onDataChanged(int dataCount) {
    }

    /**
     * The show methods below are aliases onto the base class views. Loading names call
     * showLoading, content names call finishLoading, empty and no-result names call showNoData,
     * and failure, error, network and retry names call showErrorClickable.
     */
    protected void showLoadingState() {
        super.showLoading();
    }

    protected void showLoadingView() {
        super.showLoading();
    }

    protected void showContent() {
        finishLoading();
    }

    protected void showEmpty() {
        showNoData();
    }

    protected void showFailure() {
        showErrorClickable();
    }

    protected void showError() {
        showErrorClickable();
    }

    protected void showContentView() {
        finishLoading();
    }

    protected void showEmptyView() {
        showNoData();
    }

    protected void showNetworkErrorView() {
        showErrorClickable();
    }

    protected void showNoResultView() {
        showNoData();
    }

    /** A network that is down shows the retry; any other failure shows its message, with a retry. */
    protected void showErrorView(boolean isNetWorkInvalid, String errorMsg) {
        // A null message falls back to the plain clickable error, as a down network does. For
        // example, (false, "timeout") shows the message, while (false, null) does not.
        if (isNetWorkInvalid || errorMsg == null) {
            showErrorClickable();
        } else {
            showError(true, errorMsg);
        }
    }

    protected void showRetryView() {
        showErrorClickable();
    }

    /** The menu version's names of the error views. */
    protected void showNetworkError() {
        // These forward to the aliases above, so overriding showNetworkErrorView, showRetryView or
        // showErrorView also changes them.
        showNetworkErrorView();
    }

    protected void showLoadFailed() {
        showRetryView();
    }

    protected void showErrorMessage(boolean isNetWorkInvalid, String errorMsg) {
        showErrorView(isNetWorkInvalid, errorMsg);
    }

    protected void setPageTitle(int resId) {
        // The title setters chain from setPageTitle to setHeaderTitle to setTitleText, so
        // overriding the middle one covers both names.
        setHeaderTitle(resId);
    }

    protected void setHeaderTitle(int resId) {
        setTitleText(resId);
    }

    /**
     * These return false and null by default.
     */
    protected boolean isMenuEnabled() {
        return false;
    }

    protected List<TitleMenuItem> getMenuItems() {
        return null;
    }

    protected boolean isBackEnabled() {
        return hasBackButton();
    }

    protected boolean hasBackButton() {
        return true;
    }

    /** The title bar's back button was tapped; the page closes after. */
    protected void onBackClick() {
    }

    public View getRelateView() {
        // Returns the base class's content view.
        return getContentView();
    }
}
