/*
 * Shows a title and description in a centered dialog that only its OK button can close. setTitle
 * and setDesc fill plain fields before showing; onViewCreated copies them into the views and turns
 * off back-press and outside-touch cancelling, and onStart sizes the window.
 */
package com.jalnelix.android.wdb.order.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvolin.lib.utils.DeviceUtils;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.base.BaseDialogFragment;

public class TipDescDialogFragment extends BaseDialogFragment {

    private TextView okView;
    private TextView descView;
    private TextView titleView;

    private String desc;
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wdb_order_tip_desc_layout, null);
        okView = view.findViewById(R.id.ok_tv);
        descView = view.findViewById(R.id.desc_tv);
        titleView = view.findViewById(R.id.title_tv);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are read only here, so setTitle and setDesc must come before the view is
        // created.
        titleView.setText(title);
        descView.setText(desc);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // With back key and outside taps disabled, the OK click's dismiss is the only way to close
        // the dialog.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Width is 72% of the screen width in integer math: 1080 px gives 777 px, since
            // multiplying before dividing keeps the fraction until the end.
            layoutParams.width = DeviceUtils.getScreenWidth(getActivity()) * 72 / 100;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
