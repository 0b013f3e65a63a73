package com.fenvolin.qualator.buyer.view.group;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.group.HomeMyGroupBean;
import com.fenvolin.qualator.buyer.model.group.MineGroupBannerBean;

import java.util.List;

public class HomeGroupHeadView extends RelativeLayout {

    public HomeMineGroupView mineGroupView;

    List<HomeMyGroupBean> data ;

    public HomeGroupHeadView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.wdb_home_group_head_view, this);
        mineGroupView = findViewById(R.id.mine_group_head);
        setMineVisibility(View.GONE, View.GONE);
    }


    public void setMineVisibility(int position, int count) {

        mineGroupView.setVisibility(count);
    }

    public void setData(List<HomeMyGroupBean> data) {
        this.data = data;
        mineGroupView.setData(data);
        mineGroupView.setVisibility(View.VISIBLE);
    }

    public List<HomeMyGroupBean> getData() {
        return data;
    }

    public void setDataMineMsg(int unreadCount) {
        mineGroupView.setDataMsg(unreadCount);
        mineGroupView.setVisibility(View.VISIBLE);
    }

    public void setDataMineBanner(List<MineGroupBannerBean> mineGroupBannerBeans) {
        mineGroupView.setDataBanner(mineGroupBannerBeans);
        mineGroupView.setVisibility(View.VISIBLE);
    }
}
