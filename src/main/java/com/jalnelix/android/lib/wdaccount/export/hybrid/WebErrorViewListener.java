/*
 * Shows and hides an error overlay for a web page. Load errors are filtered first, then
 * showErrorTip picks a no-network or bad-address layout and fills the supplied errorView; any
 * other code leaves the view unchanged. A delayed hide runs through the shared handler and
 * hideErrorRunnable, so showing an error cancels any pending hide, and callers can schedule or
 * cancel the hide themselves. SSL errors cancel the load without showing anything.
 */
package com.jalnelix.android.lib.wdaccount.export.hybrid;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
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

public class WebErrorViewListener implements IErrorListener {

    /**
     * The handler binds to the constructing thread's Looper, so this listener must be built on a
     * thread that has one, normally the UI thread.
     */
    private Handler handler = new Handler();
    private View errorView;
    private Activity activity;

    public WebErrorViewListener(Activity activity, View errorView) {
        this.activity = activity;
        this.errorView = errorView;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // No UI work is done once the activity is finished.
        if (ACLogger.isActivityFinished(activity)) {
            return;
        }
        // Only a failure of the page's current URL shows a tip, so failed subresources are ignored
        // here.
        if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(webView.getUrl())) {
            showErrorTip(errorCode);
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        final int errorCode = error.getErrorCode();
        final String failingUrl = request.getUrl().toString();
        if (ACLogger.isActivityFinished(activity)) {
            return;
        }
        // Unlike the other overload, any non-empty failing URL shows the tip, whether it is the
        // page or a subresource.
        if (TextUtils.isEmpty(failingUrl)) {
            return;
        }
        showErrorTip(errorCode);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Every SSL error aborts the load, and no error view is shown for it.
        sslErrorHandler.cancel();
    }

    @Override
    public void onReceivedHttpError() {

    }

    private void showErrorTip(int errorCode) {
        // Offline state or codes -2, -6 and -8 give the retryable network layout, while -12 gives
        // the address layout without retry. Any other code shows nothing.
        if (!ACLogger.isNetworkConnected(ACCoreConfig.getInstance().getAppContext()) || errorCode == -2 || errorCode == -6 || errorCode == -8) {//无网络
            handler.removeCallbacks(hideErrorRunnable);
            showErrorView(R.drawable.ac_webview_ic_net_state_tip, activity.getString(R.string.ac_webview_net_slowly), activity.getString(R.string.ac_webview_net_error), true);
        } else if (errorCode == -12) {//非法地址
            // Cancelling the pending hide keeps a scheduled hideErrorRunnable from removing the
            // tip that was just shown.
            handler.removeCallbacks(hideErrorRunnable);
            showErrorView(R.drawable.ac_webview_ic_net_address_tip, activity.getString(R.string.ac_webview_net_illegal_address), activity.getString(R.string.ac_webview_net_check_address), false);
        }
    }

    /**
     * Expects errorView to contain all four ids looked up below; a null errorView makes this a
     * no-op.
     */
    private void showErrorView(int imageResId, String errorTitle, String errorSubTitle, boolean supportRefresh) {
        if (null != errorView) {
            ImageView errorIv = errorView.findViewById(R.id.ac_error_image_view);
            TextView errorTv = errorView.findViewById(R.id.ac_error_title_view);
            TextView errorSubTv = errorView.findViewById(R.id.ac_error_desc_view);
            View errorContainer = errorView.findViewById(R.id.ac_error_retry_view);
            errorView.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.VISIBLE);
            errorSubTv.setVisibility(View.VISIBLE);
            // The retry area appears only for the network case.
            errorContainer.setVisibility(supportRefresh ? View.VISIBLE : View.GONE);
            errorIv.setImageResource(imageResId);
            errorTv.setText(errorTitle);
            errorSubTv.setText(errorSubTitle);
        }
    }

    public void cancelHideError() {
        handler.removeCallbacks(hideErrorRunnable);
    }

    /**
     * Repeated calls queue extra runs, and the earliest one hides the view.
     */
    public void scheduleHideError(long delayMillis) {
        handler.postDelayed(hideErrorRunnable, delayMillis);
    }

    private Runnable hideErrorRunnable = new Runnable() {
        @Override
        public void run() {
            hideErrorView();
        }
    };

    /**
     * A view that is already gone is left alone.
     */
    private void hideErrorView() {
        if (null != errorView && errorView.getVisibility() != View.GONE) {
            errorView.setVisibility(View.GONE);
        }
    }
}
