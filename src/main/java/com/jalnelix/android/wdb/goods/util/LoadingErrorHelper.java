/*
 * Turns a failed request into an error view inside a loading layout. showErrorState picks one of
 * three views from the exception: a login prompt, a network error page or a general error page.
 * createErrorView builds the last two from GoodsParams and wires a reload button that either
 * navigates to a URL or calls the given callback.
 */
package com.jalnelix.android.wdb.goods.util;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.goods.model.GoodsParams;

public class LoadingErrorHelper {
    /**
     * Equals the literal checked in showErrorState; errors with this code show no reload button.
     */
    public static final int ignoredErrorCode = 831013;
    private static final int unloginErrorCode = 2;

    public static void showErrorState(ThorException exception, WDLoadingLayout loadingLayout, final ActionCallback callback) {
        // Code 2 shows the login prompt, with the exception's description as its message.
        if (exception.getCode() == unloginErrorCode) {
            loadingLayout.showCustomView(createUnloginView(exception.getDescription(), callback));
        } else {
            // The reload button is hidden for codes 1001 to 100000 and for 831013, and shown
            // otherwise; for example, 500 and 200000 show it and 5000 does not. Hiding works by
            // passing an empty subtitle, which createErrorView treats as no button.
            boolean isShowReloadBtn = !(exception.getCode() > 1000 && exception.getCode() <= 100000);
            isShowReloadBtn = isShowReloadBtn && exception.getCode() != 831013;
            String message = exception.getDescription();
            // Network errors use a fixed title instead of the exception's description.
            if (exception.isNetworkError()) {
                loadingLayout.showCustomView(createErrorView(new GoodsParams.GoodsParamsBuilder().setType(R.drawable.wdb_system_network_error).setTitle("网络不太顺畅哦").setSubtitle(isShowReloadBtn ? "重新加载" : "").build(),callback));
            } else {
                loadingLayout.showCustomView(createErrorView(new GoodsParams.GoodsParamsBuilder().setType(R.drawable.wdb_system_error).setTitle(message).setSubtitle(isShowReloadBtn ? "重新加载" : "").build(),callback));
            }
        }
    }

    /**
     * The login button only runs the callback, so a null callback makes it do nothing.
     */
    private static View createUnloginView(String message, final ActionCallback callback) {
        View view = LayoutInflater.from(AppUtil.getAppContext()).inflate(com.jalnelix.android.wdb.goods.R.layout.wdb_goods_unlogin_error_layout, null);
        ((TextView)view.findViewById(com.jalnelix.android.wdb.goods.R.id.tv_message)).setText(message);
        view.findViewById(com.jalnelix.android.wdb.goods.R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAction();
                }
            }
        });
        return view;
    }
    public static View createErrorView(final GoodsParams params, final ActionCallback callback) {
        // Null params give a null view.
        if (params == null) {
            return null;
        }
        View view = LayoutInflater.from(AppUtil.getAppContext()).inflate(com.jalnelix.android.wdb.goods.R.layout.wdb_goods_error_loading_layout, null);
        // A type of 0 means no image was set, so the no-data drawable is used instead.
        if (params.getType() != 0) {
            ((ImageView)view.findViewById(com.jalnelix.android.wdb.goods.R.id.ig_tip_view)).setImageResource(params.getType());
        } else {
            ((ImageView)view.findViewById(com.jalnelix.android.wdb.goods.R.id.ig_tip_view)).setImageResource(R.drawable.wdb_no_data);
        }

        if (TextUtils.isEmpty(params.getTitle())) {
            ((TextView)view.findViewById(com.jalnelix.android.wdb.goods.R.id.tv_message)).setText("");
        } else {
            ((TextView)view.findViewById(com.jalnelix.android.wdb.goods.R.id.tv_message)).setText(params.getTitle());
        }

        Button reloadBtn = view.findViewById(com.jalnelix.android.wdb.goods.R.id.reload_btn);
        if (TextUtils.isEmpty(params.getSubtitle())) {
            reloadBtn.setVisibility(View.GONE);
        } else {
            reloadBtn.setText(params.getSubtitle());
            reloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty URL takes priority: the click navigates there with the extras,
                    // and the callback is not called.
                    if (!TextUtils.isEmpty(params.getUrl())) {
                        Nav.from(AppUtil.getAppContext()).withExtras(params.getExtras()).toUri(params.getUrl());
                    } else if (callback != null) {
                        callback.onAction();
                    }
                }
            });
        }
        return view;
    }

    public interface ActionCallback {
        void onAction();
    }
}
