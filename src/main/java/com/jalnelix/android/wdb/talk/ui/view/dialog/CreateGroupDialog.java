package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.TalkService;
import com.jalnelix.android.wdb.talk.thor.bean.CreateGroupRes;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a group in the space (space group.createGroup) under the name typed, then opens its chat.
 */
public class CreateGroupDialog extends DialogFragment {

    private final String spaceId;

    public CreateGroupDialog(String spaceId) {
        this.spaceId = spaceId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wdb_talk_dialog_create_group, container, false);
        final EditText nameEdit = view.findViewById(R.id.et_create_group_name);
        view.findViewById(R.id.btn_create_group_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.btn_create_group_confirm).setOnClickListener(v -> {
            final String groupName = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(groupName)) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "请输入群名称");
                return;
            }
            final Context context = v.getContext();
            Map<String, Object> request = new HashMap<>();
            request.put("spaceId", spaceId);
            request.put("groupName", groupName);
            ThorManager.getInstance().getService(TalkService.class).createGroup(request, new ThorCallback<CreateGroupRes>() {
                @Override
                public void onSuccess(ThorStatus status, CreateGroupRes result) {
                    dismissAllowingStateLoss();
                    if (result != null && !TextUtils.isEmpty(result.groupId)) {
                        Map<String, String> params = new HashMap<>();
                        params.put("spaceId", spaceId);
                        params.put("groupId", result.groupId);
                        params.put("groupName", groupName);
                        RouteUtils.route(context, RouteUtils.getRouteURL("talk_chat", params));
                    }
                }

                @Override
                public void onFailure(ThorException e) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
                }
            });
        });
        return view;
    }
}
