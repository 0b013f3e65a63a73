/*
 * A horizontal strip of coupon cards in a feed. The base class asks createChildView for a card per
 * position and updateView to fill it. This class supplies LiveSingleCouponView instances that bind
 * a LiveCouponBean. A click on a card checks the item at that card's position, logs a click event
 * with the coupon id, and then asks that card to fetch the coupon.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.AbsFeedHorizontalScrollTestB;
import com.jalnelix.android.wdb.business.ui.MyHorizontalScrollView;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponBean;

import melrelor.comment.DebouncedClickListener;

public class LiveCouponScrollView extends AbsFeedHorizontalScrollTestB<LiveCouponBean, View> {


    @Override
    public View createChildView(Context context, int position) {
        return createCouponView(context, position);
    }

    @Override
    public void updateView(View itemView, LiveCouponBean item, int position) {
        // The cast holds because createChildView only returns LiveSingleCouponView instances.
        bindCouponView((LiveSingleCouponView)itemView, item, position);
    }

    public LiveCouponScrollView(Context context) {
        this(context, null);
    }

    public LiveCouponScrollView(Context context, AttributeSet attrs) {
        // Passes the strip's layout resource as the third constructor argument, which the base
        // class receives as defStyle.
        this(context, attrs, R.layout.wdb_live_coupon_scroll_layout);
    }

    public LiveCouponScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        // The base initView runs first. Then the scroll view and the row that holds the cards are
        // looked up by id.
        super.initView();

        scrollView = (MyHorizontalScrollView) findViewById(R.id.wdb_guess_scroll);
        scrolllayout = (LinearLayout) findViewById(R.id.wdb_scroll_area);
    }

    public LiveSingleCouponView createCouponView(Context context, int position) {
        final LiveSingleCouponView couponView = new LiveSingleCouponView(context);
        // The position is fixed when the card is created, and the listener is wrapped in
        // DebouncedClickListener.
        couponView.setOnClickListener(new DebouncedClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the captured position against the current size of items; an out-of-range
                // click does nothing.
                if (position >= 0 && position < items.size()) {
                    // When checkStatusText returns false, the click is ignored entirely, with no
                    // tracking and no fetch.
                    if (!items.get(position).checkStatusText()) {
                        return;
                    }
                    NullMap<String, Object> utParam = new NullMap<>(1);
                    utParam.put("couponId", items.get(position).getCouponId());
                    WDUT.trackClickEvent("itemcard_coupon", utParam);

                    couponView.fetchCoupon();
                }
            }
        }));
        return couponView;
    }

    public void bindCouponView(LiveSingleCouponView couponView, LiveCouponBean coupon, int position) {
        couponView.bindCoupon(coupon);
    }
}
