package com.jalnelix.expcommunity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.fragment.base.BaseUTFragment;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.request.ReqCreateGroup;
import com.jalnelix.expcommunity.vap.community.model.response.CreateGroupBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

/**
 * 新建圈子第二步：填写圈名称和圈介绍，提交后把创建结果交给 CreateFinishListener。
 */
public class CreateGroupInfoFragment extends BaseUTFragment implements View.OnClickListener {

    private View rootView;
    private EditText nameEdit;
    private EditText descriptionEdit;
    private Button finishButton;
    private CreateFinishListener createFinishListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_create_group_info, container, false);
            nameEdit = rootView.findViewById(R.id.group_name_edit);
            descriptionEdit = rootView.findViewById(R.id.group_description_edit);
            finishButton = rootView.findViewById(R.id.create_finish_btn);
            finishButton.setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_finish_btn) {
            createGroup();
        }
    }

    private void createGroup() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.show(getActivity(), getString(R.string.create_group_name_empty), Toast.LENGTH_SHORT);
            return;
        }
        ReqCreateGroup request = new ReqCreateGroup();
        request.name = name;
        request.description = descriptionEdit.getText().toString().trim();
        // One request at a time: the button comes back when the answer arrives.
        finishButton.setEnabled(false);
        VapClient.getInstance().getService(CommunityService.class).createGroup(request, new VapCallback<CreateGroupBean>() {
            @Override
            public void onResponse(CreateGroupBean groupBean) {
                finishButton.setEnabled(true);
                if (createFinishListener != null && groupBean != null && groupBean.created != null) {
                    createFinishListener.onCreateFinish(groupBean);
                }
            }

            @Override
            public void onError(Status status) {
                finishButton.setEnabled(true);
                ToastUtils2.show(ToastUtils2.getContext(), status.getDescription(), Toast.LENGTH_SHORT);
            }
        });
    }

    public void setCreateFinishListener(CreateFinishListener createFinishListener) {
        this.createFinishListener = createFinishListener;
    }

    /**
     * 圈子创建完成
     */
    public interface CreateFinishListener {
        void onCreateFinish(CreateGroupBean groupBean);
    }
}
