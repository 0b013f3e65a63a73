/*
 * Bottom panel with rename, delete and cancel actions for one collection group, whose values come
 * from the argument bundle written by newInstance. Rename copies those values into route
 * parameters for the edit screen. Delete first asks for confirmation through CommonDialog, then
 * sends an update request for the group. On success it goes back from the host screen, shows a
 * toast and sends DELETE_SUCCESS_ACTION as a local broadcast so lists can refresh. Each button
 * also commits its own click event.
 */
package com.jalnelix.android.wdb.my.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.fenvolin.qualator.buyer.request.UpdateCollectGroupRequest;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;

public class ClassifyEditDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Action of the local broadcast sent after a successful deletion. Its "classifyId" extra holds
     * the deleted group's id.
     */
    public static final String DELETE_SUCCESS_ACTION = "delete_classify_success";

    public static ClassifyEditDialog newInstance(String classifyId, String classifyName, String classifyDescription, String classifyImage, String isPrivacy, long followNum) {
        ClassifyEditDialog classifyEditDialog = new ClassifyEditDialog();
        Bundle bundle = new Bundle();
        bundle.putString("classifyId", classifyId);
        bundle.putString("classifyName", classifyName);
        bundle.putString("classifyDescription", classifyDescription);
        bundle.putString("classifyImage", classifyImage);
        bundle.putString("isPrivacy", isPrivacy);
        // followNum is stored as text so all six arguments are strings and editClassify can copy
        // them straight into its String map; for example, 12 becomes "12".
        bundle.putString("followNum", String.valueOf(followNum));
        classifyEditDialog.setArguments(bundle);
        return classifyEditDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.wdb_my_ClassifyDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wdb_my_dialog_classify_edit, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.rename).setOnClickListener(this);
        view.findViewById(R.id.delete).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after the dialog exists, so its window can be changed here. Bottom gravity,
        // full width and wrapped height make the panel sit along the bottom edge.
        Window window = this.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If super.show throws IllegalStateException, for example because the host's state is
        // already saved, the dialog is simply not shown and the error does not propagate.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Rename dismisses after starting the edit screen. Delete leaves this panel open under the
        // confirmation dialog.
        if (id == R.id.rename) {
            editClassify();
            dismiss();
            WDUT.commitClickEvent("collect_shop_manage_edit");
        } else if (id == R.id.delete) {
            showDeleteConfirm();
            WDUT.commitClickEvent("collect_shop_manage_delete");
        } else if (id == R.id.cancel) {
            dismiss();
            WDUT.commitClickEvent("collect_shop_manage_cancel");
        }

    }

    private void showDeleteConfirm() {
        // Only the confirm button's listener calls deleteClassify, so closing the confirmation any
        // other way sends no request.
        CommonDialog.newInstance()
                .setTitleText("删除店集")
                .setBodyText("该店集被删除后，店集中的店铺会移动到“未分类店铺”中")
                .setCommonButtonText("是，删除")
                .setLeftButtonText("暂不删除")
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteClassify();
                    }
                })
                .showDialog(getContext());
    }

    private void deleteClassify() {
        Bundle bundle = getArguments();
        UpdateCollectGroupRequest request = new UpdateCollectGroupRequest();
        request.groupId = bundle.getString("classifyId");
        request.type = "1";
        // The application context is taken before the asynchronous call so the success toast and
        // broadcast still have a context after this fragment detaches, when getContext() returns
        // null.
        final Context appContext = getContext().getApplicationContext();

        ThorManager.getInstance().getService(AresService.class)
                .updateCollectGroup(request, new ThorCallback<SimpleResponse>() {
                    @Override
                    public void onSuccess(ThorStatus status, SimpleResponse response) {
                        handleDeleteResult(status, response);
                    }

                    public void handleDeleteResult(ThorStatus status, SimpleResponse response) {
                        // The activity check guards against a callback that arrives after the
                        // fragment has left its activity; in that case only the toast and
                        // broadcast happen.
                        if (response.success) {
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                            ToastManager.appDefaultToast(appContext, "删除成功");
                            // 发送广播，通知刷新列表
                            Intent intent = new Intent(DELETE_SUCCESS_ACTION);
                            // The broadcast carries the group id that was sent in the request, so
                            // receivers can drop exactly that group.
                            intent.putExtra("classifyId", request.groupId);
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                        } else {
                            ToastManager.appDefaultToast(getContext(), "删除失败");
                        }
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        // Shows the exception's description when one is present; otherwise shows
                        // the generic request-error hint from EmptyViewConfig.
                        if (e != null && !TextUtils.isEmpty(e.getDescription())) {
                            ToastManager.appDefaultToast(getContext(), e.getDescription());
                        } else {
                            ToastManager.appDefaultToast(getContext(), EmptyViewConfig.getConfig().requestErrorHint);
                        }
                    }
                });
    }

    private void editClassify() {
        // Forwards all six argument values under the same keys they were stored with, so the route
        // target receives exactly what newInstance was given.
        HashMap<String, String> params = new HashMap<>();
        Bundle bundle = getArguments();
        params.put("classifyId", bundle.getString("classifyId"));
        params.put("classifyName", bundle.getString("classifyName"));
        params.put("classifyDescription", bundle.getString("classifyDescription"));
        params.put("classifyImage", bundle.getString("classifyImage"));
        params.put("isPrivacy", bundle.getString("isPrivacy"));
        params.put("followNum", bundle.getString("followNum"));
        // Opens the edit screen from the host activity, passing 1 as the last argument.
        WDBRoute.createClassify(getActivity(), params, 1);
    }
}
