package com.fenvolin.lib.im.ui.costomview.chainshop;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.ChainShopRefreshManager;
import com.fenvolin.lib.im.util.IMUtils;

/**
 * 连锁店联系人刷新的进度框：刷新中显示百分比，完成后显示完成与"知道了"按钮；
 * 跟着 ChainShopRefreshManager 每次轮询后的进度广播更新
 */
public class ChainShopRefreshDialog extends Dialog {

    private final TextView mMessageView;
    private final TextView mConfirmView;
    private final BroadcastReceiver mProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public ChainShopRefreshDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.parseColor("#222222"));
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        root.addView(mMessageView);
        mConfirmView = new TextView(context);
        mConfirmView.setText("知道了");
        mConfirmView.setTextColor(Color.parseColor("#E4393C"));
        mConfirmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mConfirmView.setPadding(0, padding, 0, 0);
        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChainShopRefreshManager.getInstance().setNeedCompleteDialog(false);
                ChainShopRefreshManager.getInstance().dismissDialog();
            }
        });
        root.addView(mConfirmView);
        setContentView(root);
    }

    @Override
    public void show() {
        refresh();
        super.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getContext().registerReceiver(mProgressReceiver,
                new IntentFilter(IMUtils.ActionUtil.notifyChainShopRefreshProgressAction(getContext())));
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContext().unregisterReceiver(mProgressReceiver);
    }

    private void refresh() {
        ChainShopRefreshManager manager = ChainShopRefreshManager.getInstance();
        boolean finished = manager.getRefreshStatus() == 2 || manager.getProgressStatus() == 2;
        if (finished) {
            mMessageView.setText("联系人已刷新完成");
            mConfirmView.setVisibility(View.VISIBLE);
        } else {
            mMessageView.setText("正在刷新联系人 " + manager.getProgressPercent() + "%");
            mConfirmView.setVisibility(View.GONE);
        }
    }
}
