package com.jalnelix.android.lib.video.tx.common.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

/**
 * The progress of a long video job (processing, cutting) in a dialog the user can only leave by
 * its cancel button: the job's name, a bar and the percent done.
 */
public class VideoWorkProgressFragment extends DialogFragment {

    private static final String KEY_TITLE = "title";

    private View.OnClickListener cancelListener;
    private int progress;
    private ProgressBar progressBar;
    private TextView percentText;

    public static VideoWorkProgressFragment newInstance(String title) {
        VideoWorkProgressFragment fragment = new VideoWorkProgressFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /** percent done, 0..100 */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        if (progressBar != null) {
            progressBar.setProgress(this.progress);
            percentText.setText(String.format(Locale.US, "%d%%", this.progress));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(requireContext());
        title.setText(requireArguments().getString(KEY_TITLE));
        layout.addView(title);

        progressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        percentText = new TextView(requireContext());
        layout.addView(percentText);

        Button cancel = new Button(requireContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        layout.addView(cancel);
        setProgress(progress);

        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressBar = null;
        percentText = null;
    }
}
