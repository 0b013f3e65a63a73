/*
 * Base fragment that connects three pieces of shared lifecycle plumbing. While resumed, the
 * fragment is bound as target of a request handler whose results reach onRequestSuccess or
 * onRequestFail only when the fragment still has a live, non-finishing activity and is not
 * detached. It registers for login status between onCreate and onDestroy, listens actively between
 * onStart and onStop, and replays any pending status at start. Window attach and detach flip
 * userVisible and call the empty onBecomeVisible and onBecomeHidden hooks for subclasses to
 * override.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.request.RequestHandler;
import com.fenvolin.qualator.buyer.util.AppLogs;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;

/**
 * Fragment基础类
 *
 */

public class BaseFragment extends Fragment implements WindowAttachListener, LoginStatusNotificationCenter.LoginStatusListener {

    protected static final Logger LOG = AppLogs.getLogger();

    protected Handler requestHandler;

    public BaseFragment() {
        // Created in the constructor so the handler exists before any lifecycle callback casts it
        // to RequestHandler.
        requestHandler = new RequestCallbackHandler();
    }

    private boolean userVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoginStatusNotificationCenter.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginStatusNotificationCenter.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((RequestHandler) requestHandler).bindTarget(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((RequestHandler) requestHandler).unbindTarget();
    }

    @Override
    public void onStart() {
        super.onStart();
        LoginStatusNotificationCenter.getInstance().activate(this);
        // A status stored while the listener was inactive is replayed on start. Null and NONE are
        // filtered out in onLoginStatusChanged.
        onLoginStatusChanged(LoginStatusNotificationCenter.getInstance().getPendingStatus(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        LoginStatusNotificationCenter.getInstance().deactivate(this);
    }

    @Override
    public void onAttachToWindow() {
        // Visibility is changed only on a real transition, so repeated attach calls do nothing. If
        // no activity exists yet, onBecomeVisible is deferred until onActivityCreated sees
        // userVisible set.
        if (!userVisible) {
            setUserVisible(true);

            if (this.getActivity() != null) {
                onBecomeVisible();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (userVisible) {
            onBecomeVisible();
        }
    }

    @Override
    public void onDetachFromWindow() {
        if (userVisible) {
            setUserVisible(false);
            onBecomeHidden();
        }

    }

    public boolean isUserVisible() {
        return userVisible;
    }

    public void setUserVisible(boolean visible) {
        this.userVisible = visible;
    }

    public void onBecomeVisible() {

    }

    public void onBecomeHidden() {

    }

    /**
     * 通用的重置数据方法
     */
    @Override
    public void onResetState() {

    }

    protected void onRequestSuccess(int action, Object data) {

    }

    protected void onRequestFail(int action, final NetError error) {

    }

    /** The activity the fragment is attached to, for pages that ask for it by this name. */
    protected androidx.fragment.app.FragmentActivity getHostActivity() {
        return getActivity();
    }

    /**
     * 返回键的监听事件, true表示消耗该事件, false表示Activity应该处理返回键，默认为false
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        if (status != null && status != LoginStatusNotificationCenter.STATUS.NONE) {
            onLoginStatusUpdate(status);
        }
    }

    protected void onLoginStatusUpdate(LoginStatusNotificationCenter.STATUS status) {

    }

    /**
     * 获取LocalBroadcastManager对象
     *
     * @return LocalBroadcastManager对象
     */
    protected LocalBroadcastManager getLocalBroadcastManager() {
        return AppUtil.getLocalBroadcastManager();
    }

    /**
     * 请求的返回
     */
    private static class RequestCallbackHandler extends RequestHandler<BaseFragment> {

        @Override
        protected void onSuccess(int action, Object data) {
            super.onSuccess(action, data);
            // Results are dropped when there is no target, no activity, the activity is finishing,
            // or the fragment is detached, so subclasses can touch views in their handlers.
            if (getTarget() != null && getTarget().getActivity() != null
                    && !getTarget().getActivity().isFinishing()
                    && !getTarget().isDetached()) {
                getTarget().onRequestSuccess(action, data);
            }
        }

        @Override
        protected void onFail(int action, final NetError error) {
            super.onFail(action, error);
            if (getTarget() != null && getTarget().getActivity() != null
                    && !getTarget().getActivity().isFinishing()
                    && !getTarget().isDetached()) {
                getTarget().onRequestFail(action, error);
            }
        }
    }
}
