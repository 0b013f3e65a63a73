/*
 * Base for tab pages that load only when their view exists and the tab is visible to the user.
 * onCreateView and setUserVisibleHint each check both flags, so whichever comes second calls
 * onLoadData, and each later hint of true calls it again. Subclasses either override
 * createContentView, onLoadData and onHidden directly, or use the older hooks createView and
 * refresh, with the handler's onTaskResult and onTaskFailed. onDestroy empties the handler's
 * queue, so answers still waiting there are dropped.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.request.AbsBusinessRequest;
import com.jalnelix.android.wdb.business.common.base.DefaultFragment;

public abstract class TabFragment extends DefaultFragment {
    private boolean userVisible = false;
    private boolean viewCreated = false;

    /**
     * Gets the answers of the old HTTP layer's tasks: the message's what names the task, arg1 says
     * success or failure and obj carries the result or the error.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other arg1 are ignored. A failure's obj is cast to NetError, so it
            // must hold one.
            if (msg.arg1 == AbsBusinessRequest.ACTION_SUCCESS) {
                onTaskResult(msg.what, msg.obj);
            } else if (msg.arg1 == AbsBusinessRequest.ACTION_FAIL) {
                onTaskFailed(msg.what, (NetError) msg.obj);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments reach readArguments after the base onCreate. Subclasses that read them in
        // their own onCreate get the same bundle.
        readArguments(getArguments());
    }

    @Override
    public void onDestroy() {
        cancelPendingRequests();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass builds its view before viewCreated is set, so onLoadData can rely on the
        // fields assigned there.
        View contentView = createContentView(inflater, container, savedInstanceState);
        viewCreated = true;
        loadIfVisible();
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before the view exists only records visibility; loading then waits
        // for onCreateView.
        if (getUserVisibleHint()) {
            userVisible = true;
            handleShown();
        } else {
            userVisible = false;
            handleHidden();
        }
    }

    protected void loadIfVisible() {
        if(viewCreated && userVisible) {
            onLoadData();
        }
    }

    private void handleShown() {
        loadIfVisible();
    }

    private void handleHidden() {
        onHidden();
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    /** The older tabs build their view in createView, load in refresh and answer on the handler. */
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    protected void onLoadData() {
        refresh();
    }

    protected void onHidden() {
    }

    public void readArguments(Bundle bundle) {
    }

    protected View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        return null;
    }

    protected void refresh() {
    }

    protected void onPageRefresh() {
    }

    /** Drops the answers and delayed loads still waiting on the handler. */
    public void cancelPendingRequests() {
        handler.removeCallbacksAndMessages(null);
    }

    protected void onTaskResult(int result, Object obj) {
    }

    protected void onTaskFailed(int result, NetError error) {
    }

    /** The loading view's retry reloads the tab. */
    public void onRetry() {
        onRefresh();
    }

    public void onRefresh() {
    }
}
