/*
 * Shows a bottom-anchored share sheet with close, friends, circle, copy-word and poster entries.
 * Each entry records its action code, forwards the click to an optional share listener, then calls
 * dismissPanel. When the dialog is dismissed, the dismiss listener receives the last recorded code
 * and both listeners are dropped.
 */
package com.jalnelix.android.wdb.melrelor.widget.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.melrelor.R;

import melrelor.admin.ViewHelper;

public class ShareBottomDialog extends BaseBottomDialog {
    /**
     * Action codes reported to OnShareDismissListener. Each click handler below stores one of them
     * before dismissing.
     */
    public static final int ACTION_CLOSE          = 0;
    public static final int ACTION_FRIENDS        = 1;
    public static final int ACTION_CIRCLE         = 2;
    public static final int ACTION_COPY_WORD      = 3;
    public static final int ACTION_POSTER         = 4;

    private OnShareActionListener shareListener;
    private OnShareDismissListener dismissListener;
    /**
     * Defaults to ACTION_CLOSE, so a dismissal with no entry clicked reports close.
     */
    private int selectedAction = ACTION_CLOSE;

    public static ShareBottomDialog newInstance() {
        Bundle args = new Bundle();
        ShareBottomDialog fragment = new ShareBottomDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Anchors the window to the bottom at full width with a transparent background. The height
        // is not set here, so the window keeps its existing value.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View root = inflater.inflate(R.layout.wdb_live_bottom_dialog_share, container, false);
        ViewHelper.prepare(root);
        ImageView close = root.findViewById(R.id.dialog_share_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is stored before the listener call and dismissPanel, so onDismiss can
                // report it when the dismissal arrives.
                selectedAction = ACTION_CLOSE;
                if (shareListener != null) {
                    shareListener.onCloseClick(v);
                }
                dismissPanel(root);
            }
        });

        LinearLayout friends = root.findViewById(R.id.dialog_share_friends);
        friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction = ACTION_FRIENDS;
                if (shareListener != null) {
                    shareListener.onFriendsClick(v);
                }
                dismissPanel(root);
            }
        });

        LinearLayout circle = root.findViewById(R.id.dialog_share_circel);
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction = ACTION_CIRCLE;
                if (shareListener != null) {
                    shareListener.onCircleClick(v);
                }
                dismissPanel(root);
            }
        });

        LinearLayout copyWord = root.findViewById(R.id.dialog_copy_word);
        copyWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction = ACTION_COPY_WORD;
                if (shareListener != null) {
                    shareListener.onCopyWordClick(v);
                }
                dismissPanel(root);
            }
        });

        LinearLayout poster = root.findViewById(R.id.dialog_poster);
        poster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction = ACTION_POSTER;
                if (shareListener != null) {
                    shareListener.onPosterClick(v);
                }
                dismissPanel(root);
            }
        });

        return root;
    }

    public void setShareListener(OnShareActionListener listener) {
        this.shareListener = listener;
    }

    public void setDismissListener(OnShareDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            // Reports the last entry clicked, or ACTION_CLOSE if none was.
            dismissListener.onDismissed(selectedAction);
        }
        // Both listeners are cleared after every dismissal. An instance shown again sends no
        // callbacks until they are set again.
        dismissListener = null;
        shareListener = null;
    }

    /**
     * One callback per entry. Each receives the clicked view and runs before dismissPanel is
     * called.
     */
    public interface OnShareActionListener {
        void onCloseClick(View v);
        void onFriendsClick(View v);
        void onCircleClick(View v);
        void onCopyWordClick(View v);
        void onPosterClick(View v);
    }

    /**
     * Receives one of the ACTION_ constants each time the dialog is dismissed while this listener
     * is set.
     */
    public interface OnShareDismissListener {
        void onDismissed(int selectedAction);
    }
}
