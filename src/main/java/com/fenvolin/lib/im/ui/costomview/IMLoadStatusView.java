/*
 * Shows the IM connection state as a strip that is hidden, showing a loading spinner, or showing a
 * network-error panel. It registers itself with IMSessionManager as a connection listener, and the
 * session callbacks switch between these three states. Connecting, reconnecting and receiving data
 * show the spinner. Connection success and completed data receipt hide the whole root. A failed
 * reconnect, or a closed connection with no network, shows the error panel. Callback view changes
 * are posted through SystemUtils.runInUIThread. Attach and detach keep the listener registration
 * in step with the window.
 */
package com.fenvolin.lib.im.ui.costomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.fenvolin.lib.im.ILoginListener;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.util.others.NetworkUtil;
import com.fenvolin.lib.im.util.others.SystemUtils;

/**
 * 加载中和网络错误的view（目前）
 */
public class IMLoadStatusView extends LinearLayout implements ILoginListener {

    /**
     * Animated loading indicator; showProgressView and hideProgressView start and clear its
     * animation together with its visibility.
     */
    private View mProgressView;
    private ViewGroup mNetworkStatusVG;
    private ViewGroup mRootVG;
    private Context mContext;
    public IMLoadStatusView(Context context) {
        this(context, null);
    }

    public IMLoadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.lib_im_network_error,this, true);
        mContext = context;

        mRootVG = findViewById(R.id.root_layout);
        mProgressView = findViewById(R.id.loadProgressTV);
        mNetworkStatusVG = findViewById(R.id.networkStatuslayout);

        // When the session is not logged in at construction, the spinner shows at once; otherwise
        // the root keeps its layout default until the first callback.
        if (!IMSessionManager.getInstance().isLogin()){
            showProgressView();
        }
        // This registration is repeated in onAttachedToWindow, and onDetachedFromWindow removes it,
        // so a view attached again after detaching keeps receiving connection callbacks.
        IMSessionManager.getInstance().addConnListener(this);
    }

    public void setTopPaddingVisible(boolean visible) {
        findViewById(R.id.topLine).setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding means this registration does not stack onto the one made in the
        // constructor.
        IMSessionManager.getInstance().removeConnListener(this);
        IMSessionManager.getInstance().addConnListener(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        IMSessionManager.getInstance().removeConnListener(this);
    }

    @Override
    public void onStartConnect() {
        // A fresh connect shows the same loading state as a reconnect; the 0 is passed through,
        // and onReconnecting ignores its seconds argument.
        onReconnecting(0);
    }

    @Override
    public void onConnectionSuccess() {
        // View changes are posted to the UI thread so the callback's thread never touches the
        // views directly.
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                mRootVG.setVisibility(GONE);
            }
        });
    }

    @Override
    public void onConnectionClosed() {
        // A close while the network is still available leaves the current state unchanged; only
        // lost connectivity switches to the error panel.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            showNetworkError();
        }
    }

    @Override
    public void onReconnectionFailed() {
        showNetworkError();
    }

    @Override
    public void onReconnecting(int seconds) {
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                mRootVG.setVisibility(View.VISIBLE);
                showProgressView();
                mNetworkStatusVG.setVisibility(GONE);
            }
        });
    }

    @Override
    public void onReceivingData() {
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                mRootVG.setVisibility(View.VISIBLE);
                showProgressView();
                mNetworkStatusVG.setVisibility(GONE);
            }
        });
    }

    @Override
    public void onReceiveDataComplete() {
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                mRootVG.setVisibility(GONE);
            }
        });
    }

    /**
     * 显示网络错误UI
     */
    private void showNetworkError() {
        // Hides the spinner and shows the error panel in one UI-thread step, so the two never show
        // together.
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                mRootVG.setVisibility(View.VISIBLE);
                hideProgressView();
                mNetworkStatusVG.setVisibility(VISIBLE);
            }
        });

    }

    /**
     * 显示转菊花的动画
     */
    private void showProgressView() {
        // The animation is reloaded on every call, and clearing it first restarts it from the
        // beginning even if it is already running.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.lib_im_translate);
        mProgressView.clearAnimation();
        mProgressView.startAnimation(animation);
        mProgressView.setVisibility(VISIBLE);

        // Showing the spinner also forces the root visible, so a caller that only calls this still
        // sees it.
        mRootVG.setVisibility(View.VISIBLE);
    }

    /**
     * 消失转菊花的动画
     */
    private void hideProgressView() {
        // Clearing before hiding leaves no animation attached to the gone spinner.
        mProgressView.clearAnimation();
        mProgressView.setVisibility(GONE);
    }
}
