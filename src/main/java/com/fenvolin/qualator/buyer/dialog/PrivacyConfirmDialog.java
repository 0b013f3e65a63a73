/*
 * Shows a notice dialog fragment with two actions. The close control finishes the hosting
 * activity, while the open button dismisses only the dialog. A dismiss listener, supplied through
 * newInstance or setDismissListener, runs after the fragment's own onDismiss. Callers are
 * therefore told when the dialog closes, whether by the button or by an outside tap. Before the
 * content is inflated, the window is made untitled and transparent, and the content is inflated
 * once and cached in rootView.
 */
package com.fenvolin.qualator.buyer.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvolin.qualator.buyer.R;

public class PrivacyConfirmDialog extends DialogFragment {


    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Cached root view; inflateContent builds it only while null, so later onCreateView calls
     * reuse the same views.
     */
    private View rootView;
    private View closeButton;
    private TextView openButton;

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwarded after the base onDismiss; a null listener is simply skipped.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public static PrivacyConfirmDialog newInstance(DialogInterface.OnDismissListener listener) {
        PrivacyConfirmDialog dialog = new PrivacyConfirmDialog();
        // Sets the field directly, with the same effect as setDismissListener.
        dialog.dismissListener = listener;
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature must run before content is added to the window, which is why it comes
        // ahead of inflation.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // An outside tap dismisses the dialog, which also triggers the dismiss listener.
        this.getDialog().setCanceledOnTouchOutside(true);
        inflateContent(inflater, container);
        return rootView;
    }

    private void inflateContent(LayoutInflater inflater, ViewGroup container) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_notice_dialog_layout, container);
            closeButton = rootView.findViewById(R.id.close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends the whole host activity, not just the dialog.
                    getActivity().finish();
                }
            });
            openButton = rootView.findViewById(R.id.open_btn);
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This dismissal is allowed even after state is saved, and onDismiss then
                    // notifies the listener.
                    dismissAllowingStateLoss();
                }
            });
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }
}
