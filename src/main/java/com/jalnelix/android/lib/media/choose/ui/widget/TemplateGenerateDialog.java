/*
 * Modal progress dialog that back presses and outside taps cannot dismiss. It shows a progress
 * bar, a percent label and a message, and shows its close button only when a listener is given.
 * Each show resets progress to 0, and setProgress switches between a determinate bar and an
 * indeterminate loading drawable.
 */
package com.jalnelix.android.lib.media.choose.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnelix.android.lib.media.choose.R;

public class TemplateGenerateDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView progressPercent;
    private TextView progressText;
    View.OnClickListener closeListener;

    public TemplateGenerateDialog(Context context, View.OnClickListener closeListener) {
        super(context, R.style.ProgressbarDialogStyle);
        this.closeListener = closeListener;
        initViews();
    }

    private void initViews() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.choose_template_generate_dialog_progressbar2);
        progressBar = findViewById(R.id.choose_template_generate_progressbar);
        progressPercent = findViewById(R.id.choose_template_generate_progress);
        progressText = findViewById(R.id.choose_template_generate_progress_text);
        // Without a listener, the close button keeps the visibility set in the layout.
        if (closeListener != null) {
            findViewById(R.id.layout_close).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_close).setOnClickListener(closeListener);
        }
    }

    /**
     * 设置关闭按钮可见性
     *
     * @param visible true 显示，false 隐藏
     */
    public void setCloseButtonVisible(boolean visible) {
        // Unlike the constructor, this can also hide the button, or show it when no close listener
        // is attached.
        findViewById(R.id.layout_close).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void show() {
        super.show();
        // Resetting after super.show() makes a reused dialog start at 0% each time.
        setProgress(0);
    }

    public void setMessage(String msg) {
        if (progressText != null) {
            progressText.setText(msg);
        }
    }

    public void setProgress(int progress) {
        // Any negative value switches to the indeterminate loading drawable and clears the percent
        // label.
        if (progress < 0) {
            progressBar.setIndeterminate(true);
            Context context = getContext();
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.choose_template_video_loading);
            progressBar.setIndeterminateDrawable(drawable);
            if (progressPercent != null) {
                progressPercent.setText("");
            }
            return;
        } else {
            // Values above 100 are clamped; for example, 130 shows as 100%.
            if (progress > 100) {
                progress = 100;
            }
            progressBar.setIndeterminate(false);
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }

            if (progressPercent != null) {
                progressPercent.setText(progress + "%");
            }
        }

    }
}
