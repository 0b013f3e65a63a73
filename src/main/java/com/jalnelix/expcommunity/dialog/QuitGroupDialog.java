/*
 * Bottom sheet with quit and cancel actions for a group, whose arguments supply groupId and
 * isAdmin as strings. For an admin, quit is refused with a toast. Otherwise a CommonDialog asks
 * for confirmation, and its confirm button sends a QuitGroupRequest through VapClient. Only a
 * Boolean true response closes this sheet and runs the listener set with setOnQuitListener.
 */
package com.jalnelix.expcommunity.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.request.QuitGroupRequest;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapClient;

public class QuitGroupDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Run with the confirm button's view once the server confirms the quit.
     */
    private View.OnClickListener quitCallback;
    private TextView quitButton;
    /**
     * These defaults are replaced in onViewCreated, where a missing key yields null.
     */
    private String groupId = "";
    private String isAdmin = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.invite_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View root = inflater.inflate(R.layout.quit_group_dialog, container);
        quitButton = root.findViewById(R.id.quit_group);
        View cancelButton = root.findViewById(R.id.cancel);

        cancelButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are required; a null bundle throws here.
        Bundle bundle = getArguments();
        groupId = bundle.getString("groupId");
        isAdmin = bundle.getString("isAdmin");
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Only the width is set, so unlike the other sheets the window keeps its current
                // height.
                window.setAttributes(windowParams);
            }
        }
    }

    /** Told once the viewer has quit the group. */
    public void setOnQuitListener(View.OnClickListener quitCallback) {
        this.quitCallback = quitCallback;
    }

    public void dismissDialog() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showQuitConfirm() {
        // No title, a fixed body, confirm on the right and cancel on the left. Cancel just closes
        // the prompt, and confirm closes it right after starting the request.
        CommonDialog.newInstance().setShowTitle(false)
                .setBody("退出小组后，你将不再收到小组的新消息，也不能查看历史消息。")
                .setRightButtonText("确定").setLeftButtonText("取消")
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quitGroup(v);
                    }
                })
                .showDialog(getContext());
        // Logged when the prompt is shown, before the user confirms.
        WDUT.commitClickEvent("group_detail_quit");
    }

    private void quitGroup(final View v) {
        QuitGroupRequest qgr = new QuitGroupRequest();
        qgr.setId(groupId);
        VapClient.getInstance().getService(CommunityService.class).quitGroup(qgr, new BaseVapCallback<Object>() {
            @Override
            public void onResponse(Object data) {
                // A null or false result ends here silently; only true counts as success.
                if (data == null || !(Boolean) data) {
                    return;
                }
                dismissDialog();
                if (quitCallback != null) {
                    quitCallback.onClick(v);
                }
            }

            @Override
            public void onError(Status status) {
                // On error this sheet stays open and only the status description is shown as a
                // short toast.
                ToastUtils2.showToast(QuitGroupDialog.this.getContext(), status.getDescription() + "", Toast.LENGTH_SHORT);
            }
        });
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.quit_group) {
            // Exact, case-sensitive match on the string true. Any other value, including null,
            // falls through to the confirmation.
            if (!TextUtils.isEmpty(isAdmin) && TextUtils.equals(isAdmin, "true")) {
                ToastUtils2.showToast(getContext(), "组长不可以退出小组哦", Toast.LENGTH_LONG);
            } else {
                showQuitConfirm();
            }
        } else if (view.getId() == R.id.cancel) {
            dismissDialog();
        }
    }
}
