/*
 * Shows an error view over a web page when a load fails, and hides it later through a handler.
 * Both onReceivedError overloads return early for an invalid activity, then pass the code to
 * showErrorForCode. That method picks network-error content with a retry button, bad-address
 * content without one, or nothing. Hiding happens only through scheduleHide; every show first
 * cancels a pending hide so an older delay cannot remove a fresh error. SSL errors cancel the load
 * and HTTP errors are ignored.
 */
package com.jalnelix.android.lib.wdaccount.export.hybrid;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.utils.ACLogger;
import com.qualator.lib.webview.external.listener.IErrorListener;

public class WebErrorListener implements IErrorListener {
    private Activity activity;
    private View errorView;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the listener must be
     * created on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideErrorView();
        }
    };


    public WebErrorListener(Activity activity, View errorView) {
        this.activity = activity;
        this.errorView = errorView;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (ACLogger.isActivityInvalid(this.activity)) {
            return;
        }

        // Only a failure of the page's current URL shows an error; failures of other URLs are
        // ignored.
        if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(view.getUrl())) {
            showErrorForCode(errorCode);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        int errorCode = error.getErrorCode();
        String url = request.getUrl().toString();

        if (ACLogger.isActivityInvalid(this.activity)) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        showErrorForCode(errorCode);
    }

    @Override
    public void onReceivedHttpError() {

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops the load rather than continuing past the certificate error.
        handler.cancel();
    }

    /**
     * Example: with network and ERROR_BAD_URL, the address view without retry is shown. With
     * network and ERROR_TIMEOUT, the network view with retry is shown. With network and any code
     * other than these four, nothing is shown.
     */
    private void showErrorForCode(int errorCode) {
        // Without network, or on host lookup, connect or timeout errors, show the network error view
        if (ACLogger.isNetworkAvailable(ACCoreConfig.getInstance().getAppContext())
                && errorCode != WebViewClient.ERROR_HOST_LOOKUP && errorCode != WebViewClient.ERROR_CONNECT && errorCode != WebViewClient.ERROR_TIMEOUT) {
            switch (errorCode) {
                case WebViewClient.ERROR_BAD_URL:
                    handler.removeCallbacks(hideRunnable);
                    showErrorView(R.drawable.ac_webview_ic_net_address_tip, activity.getString(R.string.ac_webview_net_illegal_address), activity.getString(R.string.ac_webview_net_check_address), false);
                    break;
            }

        } else {
            this.handler.removeCallbacks(hideRunnable);
            showErrorView(R.drawable.ac_webview_ic_net_state_tip, activity.getString(R.string.ac_webview_net_slowly), activity.getString(R.string.ac_webview_net_error), true);
        }
    }

    private void showErrorView(int iconId, String title, String desc, boolean showRetry) {
        // A null error view shows nothing; otherwise the layout must contain all four IDs, or the
        // calls below throw NullPointerException.
        if (errorView != null) {
            ImageView iconView = errorView.findViewById(R.id.ac_error_image_view);
            TextView titleView = errorView.findViewById(R.id.ac_error_title_view);
            TextView descView = errorView.findViewById(R.id.ac_error_desc_view);
            View retryView = errorView.findViewById(R.id.ac_error_retry_view);

            errorView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            retryView.setVisibility(showRetry ? View.VISIBLE : View.GONE);

            iconView.setImageResource(iconId);
            titleView.setText(title);
            descView.setText(desc);
        }
    }

    public void cancelHide() {
        this.handler.removeCallbacks(hideRunnable);
    }

    /**
     * Earlier posts are not removed, so calling twice queues two hides; use cancelHide to drop
     * them.
     */
    public void scheduleHide(long delay) {
        this.handler.postDelayed(hideRunnable, delay);
    }

    private void hideErrorView() {
        if (errorView != null) {
            // Skips the visibility change when the view is already gone.
            if (errorView.getVisibility() != View.GONE) {
                errorView.setVisibility(View.GONE);
            }
        }
    }
}
