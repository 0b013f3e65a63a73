/*
 * Base class for dialogs that slide up from the bottom. onCreate applies the bottom dialog style.
 * onCreateView removes the title, pins the window to the bottom at full width, and asks the
 * subclass for its content through createContentView. onStart sizes the window to full width and
 * content height and clears its background. When the dialog is dismissed, an optional
 * DismissCallback is notified.
 */
package com.jalnelix.android.wdb.follow.frament;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalnelix.android.wdb.follow.R;

/**
 * 底部弹出框
 */
public abstract class FollowBaseBottomDialogFragment extends DialogFragment {
    /**
     * Optional listener. When it is null, dismissal notifies no one.
     */
    DismissCallback onDialogFragmentDismiss;

    public DismissCallback getOnDialogFragmentDismiss() {
        return onDialogFragmentDismiss;
    }

    public void setOnDialogFragmentDismiss(DismissCallback onDialogFragmentDismiss) {
        this.onDialogFragmentDismiss = onDialogFragmentDismiss;
    }

    /**
     * 关闭弹框
     */
    public interface DismissCallback {
        void onDialogFragmentDismissed();
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The callback runs after the framework has finished its own dismissal handling.
        callDismiss();
    }

    private void callDismiss() {
        if (this.onDialogFragmentDismiss != null) {
            this.onDialogFragmentDismiss.onDialogFragmentDismissed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is applied in onCreate because setStyle must be called before the dialog is
        // created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.wdb_follow_bottom_dialog_style);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window size is set in onStart, once the dialog exists. The background is cleared so
        // that only the content layout's own background shows.
        this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getDialog().getWindow().setBackgroundDrawable(null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be removed before any content is added, so this runs before
        // createContentView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        return createContentView(inflater, container);
    }

    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container);
}
