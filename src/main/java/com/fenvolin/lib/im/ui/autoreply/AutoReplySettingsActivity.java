package com.fenvolin.lib.im.ui.autoreply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.ui.IMInnerActivityManager;

/**
 * 自动回复设置：进入订单自动回复
 */
public class AutoReplySettingsActivity extends IMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolBar().setTitle("自动回复");
        findViewById(R.id.imIdAutoReplyOrderRL).setOnClickListener(v ->
                IMInnerActivityManager.startActivity(this, IMInnerActivityManager.FRAG_TYPE_ORDER_AUTO_REPLY));
    }

    @Override
    public void createContentView(ViewGroup contentView) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_auto_reply_settings, contentView);
    }
}
