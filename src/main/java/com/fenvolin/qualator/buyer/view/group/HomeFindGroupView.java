package com.fenvolin.qualator.buyer.view.group;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;

public class HomeFindGroupView extends LinearLayout{

    LinearLayout findGroupView;
    Context context;

    public HomeFindGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.wdb_home_find_group_view, this);
        findGroupView = findViewById(R.id.find_group_view);
    }
}
