/*
 * A bottom-anchored DialogFragment offering three actions on one collection group: rename, delete
 * and cancel. newInstance packs the group's details into the fragment arguments, and that Bundle
 * is the only state the two actions share. Rename copies every argument into a String map and
 * routes to the create/edit screen before dismissing. Delete first shows a confirmation dialog and
 * only on confirm sends an UpdateCollectGroupRequest, then reacts to the callback with a toast
 * and, on success, a back press on the host activity. Cancel just dismisses, and each button also
 * passes a fixed event name to WDUT.commitClickEvent.
 */
package com.fenvolin.qualator.buyer.dialog.collect;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.request.UpdateCollectGroupRequest;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;

public class ClassifyEditDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Values go into the arguments Bundle so they survive fragment recreation. followNum is stored
     * as a String (e.g. 42 becomes "42") because openCreateClassify later copies every argument
     * into a String-to-String map.
     */
    public static ClassifyEditDialog newInstance(String classifyId, String classifyName, String classifyDescription, String classifyImage, String isPrivacy, long followNum) {
        ClassifyEditDialog dialog = new ClassifyEditDialog();
        Bundle args = new Bundle();
        args.putString("classifyId", classifyId);
        args.putString("classifyName", classifyName);
        args.putString("classifyDescription", classifyDescription);
        args.putString("classifyImage", classifyImage);
        args.putString("isPrivacy", isPrivacy);
        args.putString("followNum", String.valueOf(followNum));
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a plain Dialog with a custom style instead of the default DialogFragment dialog,
        // and the content comes from onCreateView.
        return new Dialog(getActivity(), R.style.QRShareDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_dialog_classify_edit, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.rename).setOnClickListener(this);
        view.findViewById(R.id.delete).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window is adjusted here, after the dialog exists and the content view is attached,
        // to pin it to the bottom edge at full width and content height.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // FragmentManager throws IllegalStateException when showing after the host has saved its
        // state; it is swallowed, so in that case the dialog simply does not appear.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ignore) {
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rename) {
            // The route is opened before dismiss, while getArguments and getActivity are still
            // available to build it.
            openCreateClassify();
            dismiss();
            WDUT.commitClickEvent("collect_shop_manage_edit");
        } else if (id == R.id.delete) {
            // This sheet is not dismissed here, so the confirmation appears on top of it and
            // cancelling the confirmation returns to the sheet.
            showDeleteConfirm();
            WDUT.commitClickEvent("collect_shop_manage_delete");
        } else if (id == R.id.cancel) {
            dismiss();
            WDUT.commitClickEvent("collect_shop_manage_cancel");
        }
    }

    private void showDeleteConfirm() {
        // Only the confirm button gets a listener, which triggers the request, and no listener is
        // set here for the left button.
        CommonDialog.newInstance().setTitleText("删除店集")
                .setBodyText("该店集被删除后，店集中的店铺会移动到“未分类店铺”中")
                .setCommonButtonText("是，删除").setLeftButtonText("暂不删除")
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCollectGroup();
                    }
                })
                .showDialog(getContext());
    }

    private void deleteCollectGroup() {
        Bundle arguments = getArguments();
        UpdateCollectGroupRequest request = new UpdateCollectGroupRequest();
        request.groupId = arguments.getString("classifyId");
        // The same update request type serves this delete call, with groupId taken from the
        // arguments and type fixed to "1".
        request.type = "1";
        ClassifyService.getInstance().updateCollectGroup(request, new ThorCallback() {
            @Override
            public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable Object o) {
                // The callback's result object is cast to SimpleResponse, whose success flag
                // selects the outcome.
                onDeleteResponse(thorStatus, (SimpleResponse) o);
            }

            public void onDeleteResponse(@NonNull ThorStatus thorStatus, @Nullable SimpleResponse simpleResponse) {
                if (simpleResponse.success) {
                    // The null check covers a callback that arrives after the fragment has been
                    // detached, where getActivity returns null and the back press is skipped.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    ToastManager.appDefaultToast(getContext(), "删除成功");
                } else {
                    ToastManager.appDefaultToast(getContext(), "删除失败");
                }
            }

            @Override
            public void onFailure(@NonNull ThorException e) {
                // A transport or protocol failure shows the same message as a response whose
                // success flag is false.
                ToastManager.appDefaultToast(getContext(), "删除失败");
            }
        });
    }

    private void openCreateClassify() {
        HashMap<String, String> params = new HashMap<>();
        Bundle arguments = getArguments();
        // Map keys match the Bundle keys from newInstance one for one, so the target screen
        // receives the group's values under the same names.
        params.put("classifyId", arguments.getString("classifyId"));
        params.put("classifyName", arguments.getString("classifyName"));
        params.put("classifyDescription", arguments.getString("classifyDescription"));
        params.put("classifyImage", arguments.getString("classifyImage"));
        params.put("isPrivacy", arguments.getString("isPrivacy"));
        params.put("followNum", arguments.getString("followNum"));
        WDBRoute.createClassify(getActivity(), params, 1);
    }
}
