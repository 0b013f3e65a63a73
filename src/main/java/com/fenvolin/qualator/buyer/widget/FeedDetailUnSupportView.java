/*
 * Placeholder view shown as a centered vertical column with a background color and 150dp of top
 * padding. Its update view opens the app store details page for the app's own package.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.BuyerDialog;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.androd.lib.toast.ToastManager;

public class FeedDetailUnSupportView extends LinearLayout {
    private View toUpdateAppView;
    private BuyerDialog dialog;

    public FeedDetailUnSupportView(Context context) {
        this(context, null);
    }

    public FeedDetailUnSupportView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedDetailUnSupportView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates straight into this layout, so the layout's children become direct children of
        // this view.
        inflate(getContext(), R.layout.view_feed_detail_unsup, this);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.wdb_background));
        setPadding(0, AppUtil.DensityUtil.dip2px(getContext(), 150f), 0, 0);
        toUpdateAppView = findViewById(R.id.to_update_app);
        toUpdateAppView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toUpdateIntent = new Intent(Intent.ACTION_VIEW);
                // The market URI is built from this app's own package name, so the store opens at
                // this app's listing.
                toUpdateIntent.setData(Uri.parse("market://details?id=" +getContext().getPackageName()));
                // resolveActivity returns null when nothing can handle the market URI. Checking
                // first lets the code show a toast instead of calling startActivity with no
                // receiver.
                if (toUpdateIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(toUpdateIntent);
                } else {
                    ToastManager.appDefaultToast(getContext(),"您的系统中没有安装应用市场");
                }
            }
        });
    }
}
