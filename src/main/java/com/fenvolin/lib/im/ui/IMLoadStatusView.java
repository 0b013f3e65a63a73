/*
 * A banner view shows the IM connection state and listens to IMSessionManager for connection
 * events. It has three looks: hidden, loading (the progress view animated and the network panel
 * gone), and network error (the progress view gone and the network panel shown). Each state change
 * from a connection callback is wrapped in MainThreadUtils.runOnMainThread, so the callbacks may
 * arrive on any thread. The view registers as listener in its constructor and again on attach, and
 * unregisters on detach.
 */
package com.fenvolin.lib.im.ui;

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
import com.fenvolin.lib.im.util.others.NetworkUtils2;
import com.fenvolin.lib.im.util.others.MainThreadUtils;

public class IMLoadStatusView extends LinearLayout implements ILoginListener {

    private ViewGroup rootLayout;
    private View loadProgressView;
    private ViewGroup networkStatusLayout;
    private Context context;

    public IMLoadStatusView(Context context) {
        this(context, null);
    }

    public IMLoadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view, so the lookups below find children of this view.
        LayoutInflater.from(context).inflate(R.layout.lib_im_network_error, this, true);
        this.context = context;
        rootLayout = findViewById(R.id.root_layout);
        loadProgressView = findViewById(R.id.loadProgressTV);
        networkStatusLayout = findViewById(R.id.networkStatuslayout);
        // If the session is not logged in yet, the loading state shows right away, without waiting
        // for a callback.
        if (!IMSessionManager.getInstance().isLogin()) {
            showLoadingAnimation();
        }
        IMSessionManager.getInstance().addConnListener(this);
    }

    public void setTopPaddingVisible(boolean isVisible) {
        findViewById(R.id.topLine).setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-added after a detach; addConnListener ignores a listener already present.
        IMSessionManager.getInstance().addConnListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops the session manager from calling into, and holding, a view
        // that is off screen.
        IMSessionManager.getInstance().removeConnListener(this);
    }

    @Override
    public void onStartConnect() {
        // A first connect shows the same loading state as a reconnect.
        onReconnecting(0);
    }

    @Override
    public void onConnectionSuccess() {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onConnectionClosed() {
        // A close while the network is still up leaves the current state as it is; only a lost
        // network shows the error panel.
        if (!NetworkUtils2.isNetworkAvailable(getContext())){
            showNetworkError();
        }
    }

    @Override
    public void onReconnectionFailed() {
        showNetworkError();
    }

    @Override
    public void onReconnecting(int attempts) {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.setVisibility(View.VISIBLE);
                showLoadingAnimation();
                networkStatusLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onReceivingData() {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.setVisibility(View.VISIBLE);
                showLoadingAnimation();
                networkStatusLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onReceiveDataComplete() {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showNetworkError() {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.setVisibility(View.VISIBLE);
                loadProgressView.setVisibility(View.GONE);
                networkStatusLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showLoadingAnimation() {
        // Clearing first restarts the animation from its beginning when it is already running.
        // This method does not post to the main thread itself, so callers must already be on it.
        Animation loadAnim = AnimationUtils.loadAnimation(context, R.anim.lib_im_translate);
        loadProgressView.clearAnimation();
        loadProgressView.startAnimation(loadAnim);
        loadProgressView.setVisibility(View.VISIBLE);
        rootLayout.setVisibility(View.VISIBLE);
    }
}
