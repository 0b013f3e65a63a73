package com.jalnelix.expcommunity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.fragment.base.BaseUTFragment;
import com.jalnelix.expcommunity.vap.community.model.response.CreateGroupBean;
import com.jalnelix.expcommunity.view.CreateGroupHeadView;

/**
 * 新建圈子第三步：展示刚创建的圈子（参数 "data" 中的 CreateGroupBean）。
 */
public class CreateGroupFinishFragment extends BaseUTFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_group_finish, container, false);
        CreateGroupBean groupBean = getArguments() == null ? null : (CreateGroupBean) getArguments().getSerializable("data");
        if (groupBean != null && groupBean.created != null) {
            ((CreateGroupHeadView) rootView.findViewById(R.id.group_head)).setData(groupBean.created);
        }
        return rootView;
    }
}
