package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelix.android.wdb.homepage.view.WeiShopUpdateDiscountView;

/**
 * The follow cards' grid of item pictures: the home page's grid, laid out by the same policies.
 */
public class FollowWeiShopUpdateDiscountView extends WeiShopUpdateDiscountView {

    public FollowWeiShopUpdateDiscountView(Context context) {
        super(context);
    }

    public FollowWeiShopUpdateDiscountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowWeiShopUpdateDiscountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Lays the cells out by the policy, as setPolicy does. */
    public LayoutStrategy applyPolicy(Policy policy, boolean layoutRequestIfChanged) {
        return setPolicy(policy, layoutRequestIfChanged);
    }
}
