/*
 * Shows a notice for a feed detail the app cannot display, with a button that sends the user to
 * the app market page for this package. Both shorter constructors chain to the three-argument one,
 * which inflates the layout, applies layout and padding, and wires the button.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.ProcessDialog;
import com.jalnelix.android.wdb.follow.R;

/**
 * 不支持的动态详情提示View，引导去应用市场升级
 */
public class FeedDetailUnSupportView extends LinearLayout {
    private View updateButton;
    private ProcessDialog progressDialog;

    public FeedDetailUnSupportView(Context context) {
        this(context, null);
    }

    public FeedDetailUnSupportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedDetailUnSupportView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.wdb_follow_view_feed_detail_unsup, this);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.wdb_follow_background));
        // 150 dp of top padding is converted to pixels for the current screen density.
        setPadding(0, AppUtil.DensityUtil.dip2px(getContext(), 150.0F), 0, 0);
        updateButton = findViewById(R.id.to_update_app);
        updateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market URI is built from the running package name, so it points at this
                // app's own listing.
                intent.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
                // resolveActivity returns null when no installed app handles the URI;
                // startActivity would then throw ActivityNotFoundException, so a toast is shown
                // instead.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) { // 防止手机没装应用市场
                    getContext().startActivity(intent);
                } else {
                    ToastManager.appDefaultToast(getContext(),"您的系统中没有安装应用市场");
                }
            }
        });
    }

}
