package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.follow.model.FeedMarketPromotionInfo;

/**
 * The line naming a shop's promotion on a market card: its words and how many items take part;
 * where the line is clickable, a tap opens the promotion's page.
 */
public class FeedMarketActivityTypeView extends AppCompatTextView implements View.OnClickListener {
    private FeedMarketPromotionInfo info;
    private boolean clickable;

    public FeedMarketActivityTypeView(Context context) {
        this(context, null);
    }

    public FeedMarketActivityTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.parseColor("#E5352F"));
        setOnClickListener(this);
    }

    public void bindData(FeedMarketPromotionInfo info, boolean clickable) {
        this.info = info;
        this.clickable = clickable;
        if (info == null || TextUtils.isEmpty(info.getDesc())) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        setText(info.getItemCount() > 0 ? info.getDesc() + " · " + info.getItemCount() + "件商品" : info.getDesc());
    }

    public void bindPromotionInfo(FeedMarketPromotionInfo info, boolean clickable) {
        bindData(info, clickable);
    }

    @Override
    public void onClick(View v) {
        if (clickable && info != null && !TextUtils.isEmpty(info.getRedirectUrl())) {
            Nav.from(getContext()).toUri(info.getRedirectUrl());
        }
    }
}
