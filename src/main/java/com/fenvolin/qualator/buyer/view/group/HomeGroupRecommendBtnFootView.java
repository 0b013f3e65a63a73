package com.fenvolin.qualator.buyer.view.group;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;

public class HomeGroupRecommendBtnFootView extends LinearLayout{

    Context context;

    public HomeGroupRecommendBtnFootView(Context context) {
        this(context, null);
    }

    public HomeGroupRecommendBtnFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    private void initView() {
        inflate(getContext(), R.layout.home_group_recommend_more_btn, this);

    }
}
