package com.fenvolin.qualator.buyer.view.group;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.group.HomeMyGroupBean;

import java.util.List;

public class HomeMineGroupListView extends LinearLayout{

    LinearLayout listContainer;
    Context context;

    public HomeMineGroupListView(Context context){
        this(context,null);
    }

    public HomeMineGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    private void initView() {
        inflate(getContext(), R.layout.wdb_home_mine_group_list_view, this);
        listContainer = findViewById(R.id.mine_group_list_view);

    }

    public void setData(List<HomeMyGroupBean> data) {
        listContainer.removeAllViews();

        for (int i = 0; i < data.size() ; i++) {
            if (data.get(i) != null) {
                HomeMineGroupItem listItem = new HomeMineGroupItem(context);
                boolean isLast = false;
                if(i == data.size()-1){
                    isLast = true;
                }
                listItem.bindData(data.get(i), isLast);
                listContainer.addView(listItem);
            }
        }

    }



}
