/*
 * Builds and shows two modal dialogs from layout resources: a single-button tip and a two-button
 * confirmation. Each method inflates its layout into a new Dialog, fills the text views, and wires
 * the buttons so each one dismisses the dialog before passing the click to the caller's listener.
 * No state is kept between calls; every call creates and shows its own dialog.
 */
package com.jalnelix.android.lib.media.video.common.ugccommon;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.media.video.R;

/**
 * @类描述 Ugc弹框展示
 */
public class UgcDialogs {

    /**
     * The listener is optional, and a null onClick still dismisses the dialog. Title and content
     * are set as given and are never hidden when empty, unlike in the confirm dialog.
     */
    public static void showTipDialog(Context mContext, String title, String content, final View.OnClickListener onClick) {
        final Dialog dialog = new Dialog(mContext, R.style.ConfirmDialogStyle);
        dialog.setContentView(LayoutInflater.from(mContext).inflate(R.layout.wdv_dialog_ugc_tip, null));
        TextView titleTv = dialog.findViewById(R.id.tv_title);
        TextView tip = dialog.findViewById(R.id.tv_msg);
        Button btn = dialog.findViewById(R.id.btn_ok);
        titleTv.setText(title);
        tip.setText(content);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the listener sees the dialog already closed
                // and is free to open another one.
                dialog.dismiss();
                if (onClick != null) {
                    onClick.onClick(v);
                }
            }
        });
        dialog.show();
    }

    /**
     * showClose picks the button block. True shows the vertical block with a close control; false
     * shows the horizontal pair. rightBtn labels the common button and leftBtn labels the left
     * button in whichever block is shown. Both listeners are invoked right after dismiss.
     */
    public static void showConfirmDialog(Context mContext, String title, String content, String leftBtn, String rightBtn,
                                          final View.OnClickListener leftListener, final View.OnClickListener rightListener, boolean showClose) {
        final Dialog dialog = new Dialog(mContext, R.style.ConfirmDialogStyle2);
        dialog.setContentView(LayoutInflater.from(mContext).inflate(R.layout.wdv_video_common_dialog, null));

        LinearLayout layoutVertical = dialog.findViewById(R.id.layout_vertical);
        LinearLayout layoutHorizonta = dialog.findViewById(R.id.layout_horizontal);
        TextView commonButton = dialog.findViewById(R.id.common_button);
        // The vertical-block buttons are labelled here whichever block ends up visible, and their
        // listeners are attached further down in both cases.
        commonButton.setText(rightBtn);
        TextView leftButtton = dialog.findViewById(R.id.left_button);
        leftButtton.setText(leftBtn);

        if (showClose) {
            layoutHorizonta.setVisibility(View.GONE);
            layoutVertical.setVisibility(View.VISIBLE);
        } else {
            layoutHorizonta.setVisibility(View.VISIBLE);
            layoutVertical.setVisibility(View.GONE);
            // The horizontal buttons get labels and listeners only when the horizontal block is
            // shown.
            TextView horizontalCommonButton = dialog.findViewById(R.id.horizontal_common_button);
            horizontalCommonButton.setText(rightBtn);
            TextView horizontalLeftButton = dialog.findViewById(R.id.horizontal_left_button);
            horizontalLeftButton.setText(leftBtn);
            horizontalCommonButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception from dismiss is dropped, so the caller's listener still runs.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {

                    }
                    rightListener.onClick(v);
                }
            });
            horizontalLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {

                    }
                    leftListener.onClick(v);
                }
            });
        }
        TextView titleTv = dialog.findViewById(R.id.title);
        TextView contentTv = dialog.findViewById(R.id.body);
        // An empty or null title or body sets its view to GONE, so the layout keeps no blank gap
        // for it.
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(content)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setText(content);
            contentTv.setVisibility(View.VISIBLE);
        }

        commonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
                rightListener.onClick(v);
            }
        });

        leftButtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
                leftListener.onClick(v);
            }
        });
        // The close control and its divider line both follow showClose. Tapping close only
        // dismisses the dialog and calls neither listener.
        dialog.findViewById(R.id.close).setVisibility(showClose ? View.VISIBLE : View.GONE);
        dialog.findViewById(R.id.view_close_line).setVisibility(showClose ? View.VISIBLE : View.GONE);
        if (showClose) {
            dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // Any exception from show() is dropped, so this method does not throw here; the dialog
        // just does not appear.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }
}
