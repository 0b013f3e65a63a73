/*
 * Bottom share sheet for inviting people to a group. It expects arguments holding a ShareBean
 * under wx_bean, plus groupId and groupName, which are read in onViewCreated. One icon sends the
 * bean through ToastUtils2.share with report fields set for the group and logs a click event. The
 * other icon builds a group card with a circular image and opens it through ShareNavigator. Any
 * click closes the sheet.
 */
package com.jalnelix.expcommunity.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenvolin.lib.utils.DeviceUtils;
import com.jalnelix.android.lib.share.nav.ShareNavigator;
import com.jalnelix.android.lib.share.nav.JalneLixShare;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.model.ShareBean;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.qualator.share.callback.ShareCallback;

import java.util.HashMap;

public class InviteDialog extends DialogFragment implements View.OnClickListener {

    private ShareBean shareBean;
    private ImageView wxShareImage;
    private ImageView buyShareImage;
    private String groupId;
    private String groupName;
    /**
     * When a share reports it has finished, the dialog is dismissed 1000 ms later. The Handler is
     * bound to the looper of the thread that runs onShareFinish.
     */
    private ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onShareFinish() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            }, 1000);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here in onCreate, before the Dialog is created, for the frameless
        // style to apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.invite_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View root = inflater.inflate(R.layout.view_invite_dialog, container);
        wxShareImage = root.findViewById(R.id.wx_share_img);
        buyShareImage = root.findViewById(R.id.buy_share_img);
        View cancelButton = root.findViewById(R.id.cancel);

        cancelButton.setOnClickListener(this);
        wxShareImage.setOnClickListener(this);
        buyShareImage.setOnClickListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be set before the dialog is shown; a missing bundle throws here.
        shareBean = (ShareBean) bundle.getSerializable("wx_bean");
        groupId = bundle.getString("groupId");
        groupName = bundle.getString("groupName");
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
                // Integer math, multiplied first: a 2000-pixel-tall screen gives 2000 * 35 / 100 =
                // 700 pixels, at full width.
                windowParams.height = DeviceUtils.getScreenHeight(getActivity()) * 35 / 100;
                window.setAttributes(windowParams);
            }
        }
    }

    public void dismissDialog() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    private void shareToWeixin() {
        // The bean from the arguments is changed in place: report type group, no extra report
        // data, and the group id as the report id.
        shareBean.reportType = "group";
        shareBean.reportMore = null;
        shareBean.reportId = groupId;
        ToastUtils2.share(shareBean, 1, shareCallback);
        // UT事件上报
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "1");
        // The click event with type 1 is logged only on this share path.
        WDUT.commitClickEvent("group_detail_invite", map);
    }

    private void shareToJalneLix() {
        JalneLixShare.Builder2 builder2 = new JalneLixShare.Builder2();
        // The card uses the group name as its text, and takes its image and jump URLs from the
        // same ShareBean.
        builder2.setContent(groupName)
                .setTag(JalneLixShare.FixTag.getGroupTag())
                .setPicUrl(shareBean.imageUrl)
                .setImageCircle(true)
                .setJumpUrl(shareBean.jumpUrl);
        ShareNavigator.navigate(builder2.build(), getActivity());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.wx_share_img) {
            shareToWeixin();
        } else if (view.getId() == R.id.buy_share_img) {
            shareToJalneLix();
        } else if (view.getId() == R.id.cancel) {
            dismissDialog();
        }
        // Runs for every click, so the sheet closes as soon as a share has been started.
        dismissDialog();
    }
}
