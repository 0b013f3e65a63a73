/*
 * Shows a modal progress dialog that cannot be dismissed by back press or outside touch. It
 * switches between an indeterminate spinner and a determinate bar with a percent label. show
 * always starts in the indeterminate state, and later setProgress calls switch it to a number.
 */
package com.jalnelix.android.lib.media.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnelix.android.lib.media.base.R;

/**
 * Description:生成进度条Dialog
 **/
public class GenerateProgressDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView tipTextView;
    private TextView progressTextView;

    public GenerateProgressDialog(Context context) {
        super(context, R.style.ProgressbarDialogStyle);
        initViews();
    }

    private void initViews() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.generate_dialog_progressbar);

        progressBar = findViewById(R.id.choose_template_generate_progressbar);
        progressTextView = findViewById(R.id.choose_template_generate_progress);
        tipTextView = findViewById(R.id.choose_template_generate_progress_text);
    }

    @Override
    public void show() {
        super.show();
        // Resets the dialog to indeterminate on every show, so progress from a previous showing is
        // not displayed.
        setProgress(-1);
    }

    public void showTip(String tip) {
        if (tipTextView != null) {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(tip);
        }
    }

    /**
     * A negative value shows the spinner and clears the label. Values from 0 up are capped at 100,
     * so 150 shows a full bar labelled 100%.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            this.progressBar.setIndeterminate(true);
            Context context = this.getContext();
            this.progressBar.setIndeterminateDrawable(
                    ContextCompat.getDrawable(context, R.drawable.circular_progress_bar));

            if (progressTextView != null) {
                progressTextView.setText("");
            }
        } else {
            //只显示0~100之间的数字
            if (progress > 100) {
                progress = 100;
            }

            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setIndeterminate(false);
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
            if (progressTextView != null) {
                progressTextView.setText(progress + "%");
            }
        }
    }

    /**
     * Looks up cancel_btn in the generate layout each time it is called.
     */
    public void setCancelClickListener(View.OnClickListener listener) {
        this.findViewById(R.id.cancel_btn).setOnClickListener(listener);
    }
}
