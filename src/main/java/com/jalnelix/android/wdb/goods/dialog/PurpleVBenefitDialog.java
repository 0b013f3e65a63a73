/*
 * Shows a centered, frameless dialog fragment with a text passed as the "content" argument and a
 * confirm button that dismisses it. showDialog is the entry point: it builds the fragment with
 * that argument and adds it synchronously, using the class name as its tag. It does nothing when
 * the text is empty or no usable fragment manager is available. onStart then sizes the window to
 * 580/750 of the screen width.
 */
package com.jalnelix.android.wdb.goods.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvolin.lib.utils.DeviceUtils;
import com.jalnelix.android.wdb.goods.R;

/**
 * 紫V权益弹窗
 */
public class PurpleVBenefitDialog extends DialogFragment {

    public static final String CONTENT_ARG = "content";

    private static final int DIALOG_WIDTH_RATIO = 580;
    private static final int DESIGN_WIDTH = 750;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the window size is set in onStart rather than from layout
        // params.
        return inflater.inflate(R.layout.wdb_goods_view_detail_dialog_purple_v_benefit, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments the content is null, which the TextView shows as empty text.
        String content = arguments == null ? null : arguments.getString(CONTENT_ARG);

        TextView dialogContentTv = view.findViewById(R.id.pv_dialog_content_tv);
        dialogContentTv.setText(content);

        view.findViewById(R.id.pv_dialog_confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, for the frameless style to take
        // effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.wdb_goods_poster_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not being shown as a dialog, and sizing is
        // then skipped.
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Multiplying before dividing keeps integer precision; a 1080 px screen gives 1080 * 580 /
        // 750 = 835 px.
        lp.width = DeviceUtils.getScreenWidth(getActivity()) * DIALOG_WIDTH_RATIO / DESIGN_WIDTH;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public static boolean hasContent(String content) {
        return !TextUtils.isEmpty(content);
    }

    public static void showDialog(Context context, String content) {
        // Each early return exits silently.
        if (!hasContent(content)) {
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            return;
        }

        PurpleVBenefitDialog dialog = new PurpleVBenefitDialog();
        Bundle args = new Bundle();
        args.putString(CONTENT_ARG, content);
        dialog.setArguments(args);

        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        if (fm.isDestroyed()) {
            return;
        }
        String tag = PurpleVBenefitDialog.class.getName();
        // The tag check stops a second copy from being added while one is attached.
        // commitNowAllowingStateLoss applies the add at once, even after state is saved, so the
        // next call already sees it.
        if (fm.findFragmentByTag(tag) != null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialog, tag);
        ft.commitNowAllowingStateLoss();
    }
}
