/*
 * Shows a pull-to-refresh list of free tasting items under a header, and turns presenter callbacks
 * into list, dialog and page-state changes. addPresenters builds three presenters, links the taste
 * presenter to the sign-up and list presenters, and hands the list presenter and the taste
 * presenter the tasteAdapter field, which onTitleCreated fills and binds to the list. Taps on
 * rows, the menu item and pull-up paging go to the taste presenter. The presenters answer through
 * the view interfaces this class implements: onSignUp opens the sign-up dialog and refreshItem
 * rebinds one visible row. The list is hidden whenever the base class shows an error, empty or
 * loading state, and shown again with the content view.
 */
package com.fenvolin.qualator.buyer.activity.operation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.AbstractBaseViewActivity;
import com.fenvolin.qualator.buyer.presenter.operation.FreeFoodTastePresenter2;
import com.fenvolin.qualator.buyer.presenter.operation.FreeFoodTasteView;
import com.fenvolin.qualator.buyer.presenter.operation.FreeTasteSignUpHost;
import com.fenvolin.qualator.buyer.presenter.operation.SignUpPresenter;
import com.fenvolin.qualator.buyer.presenter.operation.TasteListPresenter;
import com.fenvolin.qualator.buyer.adapter.operation.TasteAdapter;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.fragment.operation.FreeFoodTasteSignUpDialog;
import com.fenvolin.qualator.buyer.repository.operation.TasteDataSource;
import com.fenvolin.qualator.buyer.model.operation.FreeFoodTasteItemBean;
import com.fenvolin.qualator.buyer.util.ListEvent;
import com.fenvolin.qualator.buyer.view.operation.FreeFoodTasteHeader;
import com.fenvolin.qualator.buyer.view.operation.FreeFoodTasteHeaderView;
import com.fenvolin.qualator.buyer.view.operation.TasteItemListener;
import com.fenvolin.qualator.buyer.view.operation.TasteSignUpView;
import com.fenvolin.qualator.buyer.widget.menu.TasteMenuBuilder;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;
import com.fenvolin.widget.newpulltorefresh.LoadListener;

import java.util.ArrayList;
import java.util.List;

public class FreeFoodTasteActivity extends AbstractBaseViewActivity implements FreeFoodTasteView, TasteSignUpView, TasteItemListener, com.fenvolin.widget.newpulltorefresh.LoadListener, FreeTasteSignUpHost {

    /**
     * The three presenters stay null until the base class calls addPresenters.
     */
    FreeFoodTastePresenter2 tastePresenter;
    SignUpPresenter signUpPresenter;
    TasteListPresenter tasteListPresenter;

    /**
     * Both loading dialogs are built lazily and set back to null after each dismissal, so the next
     * show builds a fresh one.
     */
    private LoadingDialog submitDialog;
    PullAndAutoLoadListView listView;
    private TasteAdapter tasteAdapter;
    private FreeFoodTasteHeader header;
    private FreeFoodTasteSignUpDialog signUpDialog;
    private LoadingDialog loadingDialog;


    @Override
    protected void handleListEvent(ListEvent listEvent) {
        // The base class handles the event first; it is then forwarded to the taste presenter only
        // once that presenter exists.
        super.handleListEvent(listEvent);
        if (tastePresenter != null) {
            tastePresenter.handleListEvent(listEvent);
        }
    }

    @Override
    protected void addPresenters(List list) {
        tastePresenter = new FreeFoodTastePresenter2(new TasteDataSource());
        signUpPresenter = new SignUpPresenter();
        signUpPresenter.attachView(this);

        tasteListPresenter = new TasteListPresenter();
        tasteListPresenter.attachView(this);

        // The adapter passed here is whatever the tasteAdapter field holds when the base class
        // calls this method; onTitleCreated is where that field is assigned.
        tastePresenter.attachView(this);
        tastePresenter.setAdapter(tasteAdapter);
        // The taste presenter reads its launch arguments from the activity's intent.
        tastePresenter.parseIntent(getIntent());
        tastePresenter.setTasteListPresenter(tasteListPresenter);
        tastePresenter.setSignUpPresenter(signUpPresenter);
        tasteListPresenter.setAdapter(tasteAdapter);
        // Each presenter is also added to the list the base class supplies.
        list.add(tastePresenter);
        list.add(signUpPresenter);
        list.add(tasteListPresenter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both dialogs are closed when the activity stops; the sign-up dismissal below still works
        // after state has been saved.
        dismissLoadingDialog();
        dismissSignUpDialog();
    }

    @Override
    protected View createContentView(ViewGroup contentView) {
        // The inflated layout root is itself the pull-to-refresh list and becomes the whole
        // content view.
        this.listView = (PullAndAutoLoadListView) View.inflate(this, R.layout.activity_freefood_taste, null);
        header = new FreeFoodTasteHeader(this);
        // The header is added with null data and as not selectable, so at its position
        // getItemAtPosition yields null rather than a bean.
        listView.addHeaderView(header, null, false);
        return listView;
    }

    @Override
    protected boolean isTitleBarHidden() {
        return false;
    }

    @Override
    protected List createMenuItems() {
        List list = new ArrayList();
        // The only menu entry; its id is what onMenuItemClick matches.
        list.add(new TasteMenuBuilder(this).setId(R.id.menu_item_taste).setOrder(0).setIcon(R.drawable.site_icon).build());
        return list;
    }

    @Override
    protected void onMenuItemClick(int item) {
        switch (item) {
            // Any other id falls through and is ignored.
            case R.id.menu_item_taste:
                tastePresenter.onMenuClick();
                break;
        }
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }

    @Override
    protected void onTitleCreated() {
        setPageTitle(R.string.accessibility_title_freefood_taste_list);
        // The presenters read this same instance back through getTasteAdapter.
        tasteAdapter = new TasteAdapter(this);
        tasteAdapter.setItemListener(this);
        listView.setAdapter(tasteAdapter);
        // Pull-up events arrive through this listener.
        listView.setLoadListener(this);
    }

    @Override
    public void resetList() {
        // Completing first ends any refresh already in progress before setRefreshing starts a new
        // one on the emptied list.
        listView.setVisibility(View.VISIBLE);
        tasteAdapter.clear();
        listView.onRefreshComplete();
        listView.setRefreshing();
    }

    /**
     * Pull-down requests no data in this class.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        tastePresenter.loadMore();
    }

    @Override
    public void onItemClick(FreeFoodTasteItemBean item) {
        tastePresenter.onItemClick(item);
    }

    /**
     * Passes the item, login state and theme id to a new sign-up dialog as fragment arguments
     * under the keys "item", "login" and "king_meal_theme_id", and shows it with the tag "signup".
     * The field keeps the latest instance so dismissSignUpDialog can close it.
     */
    private void showSignUpDialog(FreeFoodTasteItemBean item, String freeFoodTasteId, boolean userStatus) {
        signUpDialog = new FreeFoodTasteSignUpDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        bundle.putBoolean("login", userStatus);
        bundle.putString("king_meal_theme_id", freeFoodTasteId);
        signUpDialog.setArguments(bundle);
        signUpDialog.show(getSupportFragmentManager(), "signup");
    }

    @Override
    public void onLoadFinished(boolean hasMore) {
        // With no more pages the refresh state ends; with more, the load-more footer is shown so
        // the next pull-up can fetch them.
        if (!hasMore) {
            listView.onRefreshComplete();
        } else {
            listView.showLoadMoreFooter();
        }
    }

    @Override
    public void postRefresh() {
        // The callback runs later on the UI thread through the list's message queue, not right
        // away.
        listView.post(new LifeServiceCartCallback(this));
    }

    @Override
    public void onNetworkError() {
        showNetworkError();
    }

    @Override
    public void onEmpty() {
        showEmptyView();
    }

    @Override
    public void onLoadFailed() {
        showLoadFailed();
    }

    @Override
    public void onError(boolean replaceIntent, String text) {
        showErrorMessage(replaceIntent, text);
    }

    @Override
    public void onContentReady() {
        showContentView();
    }

    @Override
    public void showLoadingDialog() {
        // It cannot be cancelled by the back key or an outside touch, so it closes only through
        // dismissLoadingDialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new MaskClickListener(this));
            loadingDialog.setLoadingText(getString(R.string.title_loading));
        }
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        // A dialog that exists but is not showing is kept; one that is showing is dismissed and
        // dropped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void refreshItem(String id, String keeperId) {
        // The item is looked up by id and keeperId first; with no match, or no list, nothing is
        // rebound.
        FreeFoodTasteItemBean loadingItem = tasteAdapter.findItem(id, keeperId);
        try {
            if (listView != null && loadingItem != null) {
                ListClickListener listClickListener = new ListClickListener();
                // Only on-screen rows are searched; an off-screen item picks up its new data when
                // it is next bound.
                int firstPosition = listView.getRefreshableView().getFirstVisiblePosition();
                int lastPosition = listView.getRefreshableView().getLastVisiblePosition();
                // rebind the visible row that shows the updated item
                for (int position = firstPosition; position <= lastPosition; position++) {
                    Object itemObj = listView.getRefreshableView().getItemAtPosition(position);
                    if (itemObj instanceof FreeFoodTasteItemBean) {
                        FreeFoodTasteItemBean item = (FreeFoodTasteItemBean) itemObj;
                        // Rows match when the comparator returns 0.
                        if (listClickListener.compare(loadingItem, item) == 0) {
                            // Child views are indexed from the first visible position: with rows 5
                            // to 9 on screen, position 7 is child 2.
                            int nToAdapterPosition = position - firstPosition;
                            if (nToAdapterPosition < listView.getRefreshableView().getChildCount()) {
                                View view = listView.getRefreshableView().getChildAt(nToAdapterPosition);
                                // Calls getView with the existing child as convertView, so the row
                                // rebinds in place without notifyDataSetChanged. The list's
                                // getAdapter counts header rows, so it takes the list position
                                // unchanged.
                                listView.getRefreshableView().getAdapter().getView(position, view, listView.getRefreshableView());
                                // Stops after the first matching row.
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while rebinding is printed and ignored, and the row stays as it was.
            e.printStackTrace();
        }

    }

    @Override
    public void completeRefresh() {
        listView.onRefreshComplete();
    }

    @Override
    public void reload() {
        // The presenter's data is dropped before being requested again from the start.
        tastePresenter.clearData();
        tastePresenter.loadData();
    }

    @Override
    public void startPage(Intent intent) {
        startActivity(intent);
    }

    @Override
    public TasteAdapter getTasteAdapter() {
        return tasteAdapter;
    }

    @Override
    public void onSignUp(FreeFoodTasteItemBean item, String freeFoodTasteId, boolean userStatus) {
        showSignUpDialog(item, freeFoodTasteId, userStatus);
    }

    public void dismissSignUpDialog() {
        // Only a dialog still added to the activity is dismissed. dismissAllowingStateLoss avoids
        // the exception a plain dismiss raises after state is saved, which can apply when onStop
        // calls this. executePendingTransactions then removes the dialog at once.
        if (signUpDialog != null && signUpDialog.isAdded()) {
            signUpDialog.dismissAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onSignedUp(String freeFoodTasteId, String shopId) {
        // The sign-up result is passed on to the sign-up presenter.
        signUpPresenter.onSignedUp(freeFoodTasteId, shopId);
    }

    @Override
    public FreeFoodTasteHeaderView getHeaderView() {
        return header;
    }

    @Override
    protected void showNetworkError() {
        super.showNetworkError();
        // Each of these state views hides the list; only showContentView makes it visible again.
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void showLoadFailed() {
        super.showLoadFailed();
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void showErrorMessage(boolean replaceIntent, String text) {
        super.showErrorMessage(replaceIntent, text);
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void showLoadingView() {
        super.showLoadingView();
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void showContentView() {
        super.showContentView();
        listView.setVisibility(View.VISIBLE);
    }


    @Override
    public void showSubmitDialog() {
        // Same lifecycle as the loading dialog but with submitting text: it cannot be cancelled
        // and is recreated after each dismissal.
        if (this.submitDialog == null) {
            this.submitDialog = new LoadingDialog(this);
            this.submitDialog.setOnCancelListener(new AnimationEndListener(this));
            this.submitDialog.setCanceledOnTouchOutside(false);
            this.submitDialog.setCancelable(false);
            this.submitDialog.setLoadingText(getString(R.string.freefood_taste_submitting_tips));
        }
        this.submitDialog.show();
    }

    @Override
    public void dismissSubmitDialog() {
        if (this.submitDialog != null && this.submitDialog.isShowing()) {
            this.submitDialog.dismiss();
            this.submitDialog = null;
        }
    }

}
