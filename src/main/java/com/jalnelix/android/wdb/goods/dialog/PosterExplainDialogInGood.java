/*
 * Shows a DialogFragment that lists delivery explanations as grey text lines: an optional
 * "delivery_des" string first, then the deliveryDes of each entry in the serialized
 * "delivery_info" list. onCreate sets a no-frame style, onCreateView inflates the layout, and
 * onViewCreated fills it from the arguments Bundle. onStart then centres the window at 265/340 of
 * the screen width with wrap-content height. The close text dismisses the dialog.
 */
package com.jalnelix.android.wdb.goods.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvolin.lib.utils.DeviceUtils;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;

import java.util.ArrayList;

/**
 * 快递模板展示
 */
public  class PosterExplainDialogInGood extends DialogFragment {

    LinearLayout contentLayout;
    TextView closeText;
    Bundle arguments;

    public PosterExplainDialogInGood() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's own layout_* attributes are not applied; the
        // window size is set in onStart instead.
        View rootView = inflater.inflate(R.layout.wdb_goods_poster_explain_layout, null);
        contentLayout = rootView.findViewById(R.id.poster_content_ll);
        closeText = rootView.findViewById(R.id.close_tv);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be created with an arguments Bundle, because getArguments() is used
        // here without a null check.
        arguments = getArguments();
        if (!TextUtils.isEmpty(arguments.getString("delivery_des"))) {
            TextView textView = new TextView(view.getContext());
            // -2 is WRAP_CONTENT for both width and height. setLineSpacing adds 16 extra pixels
            // per line with a multiplier of 1.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.LEFT);
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setTextSize(13);
            textView.setLineSpacing(16, 1);
            textView.setText(arguments.getString("delivery_des"));
            contentLayout.addView(textView);
        }

        ArrayList<ItemInfoResponse.PostageInfoNew> list =
                (ArrayList<ItemInfoResponse.PostageInfoNew>) arguments.getSerializable("delivery_info");
        // A null or missing list skips the loop. Otherwise each entry gets its own identically
        // styled TextView, added in list order.
        for (int i = 0; list != null && i < list.size(); i++) {
            TextView textView = new TextView(view.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.LEFT);
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setTextSize(13);
            textView.setLineSpacing(16, 1);
            textView.setText(list.get(i).deliveryDes);
            contentLayout.addView(textView);
        }

        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because setStyle only takes effect before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.wdb_goods_poster_dialog);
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
            // For example, a screen 1080 pixels wide gives 1080 * 265 / 340 = 841 pixels after
            // truncation, about 78% of the width.
            params.width = (int) (screenWidth * 265 / 340);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    public void dismissDialog() {
        // Does nothing when getDialog() returns null.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
