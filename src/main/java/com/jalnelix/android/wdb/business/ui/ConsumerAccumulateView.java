/*
 * A horizontal contact row that shows a display name and a remark taken from a WeChatInfo and
 * opens a detail page when its contact button is tapped. setData fills the two text views, sets
 * visibility and records an exposure event. The click handler records a click event and then, if
 * data has been set, routes with the four fields of the last data passed in. The constructors
 * inflate the layout before attaching the listener, because the listener is set on a view found in
 * that layout.
 */
package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.common.bean.WeChatInfo;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.compat.R;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;

public class ConsumerAccumulateView extends LinearLayout {


    private TextView contactWechatTv;

    /**
     * The last non-null data passed to setData; the click handler reads it, and it stays null
     * until setData receives data.
     */
    private WeChatInfo mWeChatInfo;

    private TextView displayNameTv;

    private TextView remarkNameTv;

    public ConsumerAccumulateView(Context context) {
        this(context, null);
    }

    public ConsumerAccumulateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsumerAccumulateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView must run first, because initClickListener uses the contact view that it finds.
        initView(context, attrs, defStyleAttr);
        initClickListener();
    }

    private void initClickListener() {
        contactWechatTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click event is recorded even when no data has been set, before the null
                // check.
                WDUT.commitClickEvent("customerSediment");

                if (mWeChatInfo == null) {
                    return;
                }
                // Route parameters are the four WeChatInfo fields under fixed keys; null field
                // values are put into the map as they are.
                HashMap<String, String> param = new HashMap<>();
                param.put("display_name", mWeChatInfo.displayName);
                param.put("remark", mWeChatInfo.remark);
                param.put("weChatLogo", mWeChatInfo.weChatLogo);
                param.put("weChat", mWeChatInfo.weChat);

                // Navigates with the application context rather than this view's context.
                WDBRoute.navToConsumerAccumulate(AppUtil.getAppContext(), param);

            }
        });
    }

    /**
     * The attrs and defStyleAttr parameters are not read; the layout file supplies the children.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.wdb_common_consumer_accmulate_ll, this);
        setOrientation(HORIZONTAL);
        // Padding of 12dp left and right and 15dp top and bottom, converted with the application
        // context's density.
        setPadding(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12),
                AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15),
                AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12),
                AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15));
        setGravity(Gravity.CENTER_VERTICAL);

        contactWechatTv = findViewById(R.id.contact_wechat_tv);
        displayNameTv = findViewById(R.id.display_name_tv);
        remarkNameTv = findViewById(R.id.remark_name_tv);

    }

    /**
     * 设置微信昵称字体大小
     *
     * @param fontSizeInSp
     */
    public void setDisplayNameTextSize(int fontSizeInSp) {
        // Finds the same view that displayNameTv holds; setTextSize with one argument takes a size
        // in sp.
        TextView displayName = findViewById(R.id.display_name_tv);
        displayName.setTextSize(fontSizeInSp);
    }

    public void setData(WeChatInfo weChatInfo) {
        // Null hides the view and keeps the previous data. Non-null data makes the view visible
        // again.
        if (weChatInfo == null) {
            setVisibility(View.GONE);
            return;
        }
        mWeChatInfo = weChatInfo;
        setVisibility(View.VISIBLE);

        displayNameTv.setText(mWeChatInfo.displayName);
        remarkNameTv.setText(mWeChatInfo.remark);

        // An exposure event with id 2201 is recorded on every call with non-null data, so calling
        // setData again records it again.
        TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder()
                .setEventId(2201);
        traceBuilder.setArg1("customerSediment");
        WDUT.commitEvent(traceBuilder);
    }
}
