package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Shows a quoted big emoji enlarged in the middle of the screen; a tap closes it.
 */
public class MessageBigEmojiReviewDialog extends DialogFragment {

    private String imageUrl;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundColor(Color.WHITE);
        WdImageView image = new WdImageView(requireContext());
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        root.addView(image, new FrameLayout.LayoutParams(size, size, android.view.Gravity.CENTER));
        image.load(imageUrl);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return dialog;
    }
}
