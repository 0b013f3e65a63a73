/*
 * Shows one of three panels inflated from a layout: a looping loading animation, an error message
 * with an icon, or an empty-data message with an optional action link. A state code readable
 * through getState records which one is up. The error and empty methods call hideLoading first,
 * which stops the animation and hides the loading panel, and then show their own panel. Tapping
 * the error panel calls retry, which reloads only when a RefreshListener is set and refresh
 * support is switched on.
 */
package com.jalnelix.transaction.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.wdb.business.ui.WDErrorIcon;
import com.jalnelix.transaction.R;

public class TransactionLoadingView extends LinearLayout implements View.OnClickListener {
    /**
     * Values returned by getState.
     */
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_NO_DATA = 3;
    /**
     * Pass as the image to showNoData to hide the empty-state icon.
     */
    public static final int NO_ICON = -1;

    private Context context;
    private LayoutInflater inflater;

    private LinearLayout loadingParent;
    private ImageView loadingImg;
    private LinearLayout errorParent;
    private ImageView errorImg;
    private TextView errorTxt;
    private LinearLayout noDataParent;
    private ImageView noDataImg;
    private TextView noDataTxt, noDataGoTxt;
    private RefreshListener refreshListener;
    private NoDataGoListener noDataGoListener;
    private LottieAnimationView lottieLoadingView;

    private boolean supportRefresh = false;//是否支持点击重试

    private int state = STATE_HIDDEN;

    public TransactionLoadingView(Context context) {
        this(context, null);
    }

    public TransactionLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(getContext());
        this.context = context;
        // Inflating with this view as root attaches the layout here and returns this view, so the
        // lookups search its children.
        bindViews((ViewGroup) inflater.inflate(R.layout.lib_transaction_loading_view, this));
    }

    private void bindViews(ViewGroup container) {
        loadingParent = container.findViewById(R.id.loadingParent);
        lottieLoadingView = container.findViewById(R.id.lottie_loading_view);
        errorParent = container.findViewById(R.id.errorParent);
        // The error panel is the only view given this class as click listener, so onClick always
        // means a retry tap.
        errorParent.setOnClickListener(this);
        errorImg = container.findViewById(R.id.errorImg);
        errorTxt = container.findViewById(R.id.errorTxt);
        noDataParent = container.findViewById(R.id.noDataParent);
        noDataImg = container.findViewById(R.id.noDataImg);
        // Default empty icon; showNoData replaces or hides it.
        noDataImg.setImageResource(WDErrorIcon.emptyShopCart);
        noDataTxt = (TextView)container.findViewById(R.id.noDataTxt);
        noDataGoTxt = (TextView)container.findViewById(R.id.no_data_go);

        errorTxt.setText(EmptyViewConfig.getConfig().requestErrorText);
    }

    public void showLoading() {
        state = STATE_LOADING;
        setVisibility(VISIBLE);
        loadingParent.setVisibility(VISIBLE);
        errorParent.setVisibility(GONE);
        noDataParent.setVisibility(GONE);
        lottieLoadingView.setAnimation("loading.json");
        // Loops until hideLoading cancels it.
        lottieLoadingView.setRepeatCount(ValueAnimator.INFINITE);
        lottieLoadingView.playAnimation();
    }

    public void showDefaultError() {
        showError(EmptyViewConfig.getConfig().requestErrorText);
    }

    public void showError(String errorText) {
        // A null or empty text falls back to the configured request error text.
        if (TextUtils.isEmpty(errorText)) {
            showErrorView(WDErrorIcon.systemError, EmptyViewConfig.getConfig().requestErrorText);
        } else {
            showErrorView(WDErrorIcon.systemError, errorText);
        }
    }

    public void showErrorMessage(String message, boolean isNetworkError) {
        int icon = WDErrorIcon.systemError;
        // A network error replaces the given message with the configured network text; if that
        // text is empty, the request error text is used.
        if (isNetworkError) {
            icon = WDErrorIcon.networkError;
            message = EmptyViewConfig.getConfig().networkErrorText;
        }
        if (TextUtils.isEmpty(message)) {
            showErrorView(icon, EmptyViewConfig.getConfig().requestErrorText);
        } else {
            showErrorView(icon, message);
        }
    }

    public void showErrorView(int res, String msg) {
        // hideLoading sets STATE_HIDDEN, so the error state must be written after it.
        hideLoading();
        state = STATE_ERROR;
        errorParent.setVisibility(VISIBLE);
        errorImg.setImageResource(res);
        errorTxt.setText(msg);
        noDataParent.setVisibility(GONE);
    }

    public void hideLoading() {
        state = STATE_HIDDEN;
        // This view itself stays visible; only the loading panel is hidden, and the error and
        // empty panels are left as they were.
        setVisibility(VISIBLE);
        lottieLoadingView.cancelAnimation();
        loadingParent.setVisibility(GONE);
    }

    public void showNoData(int img, String text) {
        hideLoading();
        state = STATE_NO_DATA;
        errorParent.setVisibility(GONE);
        noDataParent.setVisibility(VISIBLE);
        if (img == NO_ICON) {
            noDataImg.setVisibility(GONE);
        } else {
            noDataImg.setImageResource(img);
            noDataImg.setVisibility(VISIBLE);
        }
        if (TextUtils.isEmpty(text)) {
            noDataTxt.setText(context.getResources().getText(R.string.lib_transaction_shopping_cart_empty));
        } else {
            noDataTxt.setText(text);
        }
        // The action link appears only if a listener was set before this call.
        if (noDataGoListener != null) {
            noDataGoTxt.setVisibility(VISIBLE);
            noDataGoTxt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    noDataGoListener.onGoClick();
                }
            });
        } else {
            noDataGoTxt.setVisibility(GONE);
        }
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setNoDataGoListener(NoDataGoListener listener) {
        this.noDataGoListener = listener;
    }

    /**
     * Off by default, so retry does nothing until this is enabled.
     */
    public void setSupportRefresh(boolean support) {
        this.supportRefresh = support;
    }

    public void retry() {
        // Loading is shown before onRefresh so the listener can replace it with a result or error
        // view when it finishes.
        if (refreshListener != null && supportRefresh) {
            showLoading();
            refreshListener.onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        retry();
    }

    public int getState() {
        return state;
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface NoDataGoListener {
        void onGoClick();
    }


}
