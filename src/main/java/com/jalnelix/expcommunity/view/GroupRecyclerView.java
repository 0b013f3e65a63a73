/*
 * Abstract LinearLayout base that inflates community_group_recyclerview into itself on
 * construction; concrete subclasses must supply the ScrollableHelper.ScrollableContainer methods.
 */
package com.jalnelix.expcommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalnelix.expcommunity.R;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.ScrollableHelper;

public abstract class GroupRecyclerView extends LinearLayout implements ScrollableHelper.ScrollableContainer {

    Context context;

    public GroupRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    void initView() {
        inflate(getContext(), R.layout.community_group_recyclerview, this);
    }


}
