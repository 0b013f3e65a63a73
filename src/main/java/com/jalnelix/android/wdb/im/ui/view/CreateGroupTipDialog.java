/*
 * Shows a centered two-button prompt whose texts come from a UserStatusRes.DialogInfoBean.
 * setDialogInfo must be called before the view is created, because onViewCreated copies the title,
 * subtitle and button labels only when dialogInfo is non-null; otherwise the layout's own texts
 * remain. Either button closes the dialog, and the enter button first opens dialogInfo.jumpUrl
 * through Nav.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.model.UserStatusRes;

public class CreateGroupTipDialog extends IMBaseDialog implements View.OnClickListener {

    TextView cancelButton;
    TextView confirmButton;

    TextView titleText;
    TextView contentText;

    UserStatusRes.DialogInfoBean dialogInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gravity = Gravity.CENTER;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_im_dialog_create_group_tip,container);
    }

    public void setDialogInfo(UserStatusRes.DialogInfoBean dialogInfo) {
        this.dialogInfo = dialogInfo;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cancelButton = view.findViewById(R.id.tv_cancel);
        confirmButton = view.findViewById(R.id.tv_enter);

        titleText = view.findViewById(R.id.tv_title);
        contentText = view.findViewById(R.id.tv_content);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        if(dialogInfo != null) {
            titleText.setText(dialogInfo.title);
            contentText.setText(dialogInfo.subTitle);
            confirmButton.setText(dialogInfo.rightBtn);
            cancelButton.setText(dialogInfo.leftBtn);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the enter button navigates, and only when dialogInfo was supplied; the cancel
        // button and a missing dialogInfo skip straight to dismissal.
        if (id != R.id.tv_cancel && id == R.id.tv_enter && dialogInfo != null) {
            Nav.from(getActivity()).toUri(dialogInfo.jumpUrl);
        }
       // Runs for every click, after any navigation has started.
       dismiss();
    }
}
