/*
 * Centered modal tip dialog showing text supplied through setContent, closed only by its OK
 * button. The text is read once in onViewCreated, so setContent must be called before the dialog
 * is shown. When the KEY_TITLE_SHOW argument is false the title is removed and the message is
 * centered with 24dp margins. onStart sizes the window to 72% of the screen width with wrapped
 * height.
 */
package com.jalnelix.transaction.dialog;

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
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogFragment;

/**
 *  提示描述弹框
 *
 */
 
public class TipDescDialogFragment extends BaseDialogFragment {

    public static final String KEY_TITLE_SHOW = "title_show";

    private TextView titleTv, okTv, descTv;

    private String content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lib_transaction_tip_desc_layout, null);

        titleTv = v.findViewById(R.id.title_tv);
        okTv = v.findViewById(R.id.ok_tv);
        descTv = v.findViewById(R.id.desc_tv);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults to showing the title when the argument is absent.
        boolean isTitleShow = getArguments().getBoolean(KEY_TITLE_SHOW, true);

        if (!isTitleShow) {
            titleTv.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) descTv.getLayoutParams();
            // 24dp converted to pixels and applied to all four margins of the message.
            int space = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 24f);
            mlp.setMargins(space, space, space, space);

            descTv.setLayoutParams(mlp);
            descTv.setGravity(Gravity.CENTER);
        }

        descTv.setText(content);

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Back presses and outside touches are ignored, leaving OK as the only way to close.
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
            WindowManager.LayoutParams params = window.getAttributes();

            int screenWidth = DeviceUtils.getScreenWidth(getActivity());

            // Multiplication runs before integer division, e.g. 1080 * 72 / 100 = 777 pixels,
            // fraction dropped.
            params.width = screenWidth * 72/100;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(params);
        }
    }


    /**
     * Later calls do not change text already shown, since onViewCreated reads it only once.
     */
    public void setContent(String content) {
        this.content = content;
    }

}
