/*
 * Alert-style dialog with a title, a message, an icon and up to two buttons, configured through
 * chained setters. The views are bound in initLayout, which BaseDialog runs during construction,
 * so the setters work right after create and before show. Each button setter makes its button
 * visible and wires it to run the caller's listener and then dismiss the dialog.
 */
package melrelor.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.payment.R;
import com.fenvolin.payment.util.ThemeUtils;

public class NoticeDialog extends BaseDialog {

    public static NoticeDialog create(Context context) {
        int theme = ThemeUtils.getNormalDialogStyle(context.getTheme());
        return new NoticeDialog(context, theme);
    }

    private TextView cancelButton, confirmButton, titleText, messageText;
    private ImageView iconView;
    private View.OnClickListener cancelListener, confirmListener;

    public NoticeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void initLayout() {
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.pay_dialog_notice_layout);

        cancelButton = findViewById(R.id.dlg_left_btn);
        confirmButton = findViewById(R.id.dlg_right_btn);
        titleText = findViewById(R.id.sdk_warn_dialog_title);
        messageText = findViewById(R.id.text_dialog_context);
        iconView = findViewById(R.id.iv_dialog_img);
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public NoticeDialog setConfirmButton(int text, View.OnClickListener listener) {
        String textString = context.getResources().getString(text);
        setConfirmButton(textString, listener);

        return this;
    }

    public NoticeDialog setConfirmButton(String text, View.OnClickListener listener) {
        confirmButton.setVisibility(View.VISIBLE);

        confirmButton.setText(text);
        confirmListener = listener;
        // The caller's listener runs before dismiss, so it still sees the dialog open. The
        // listener must be non-null, because it is called without a check.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmListener.onClick(v);

                dismiss();
            }
        });

        return this;
    }

    public NoticeDialog setCancelButton(int text, View.OnClickListener listener) {
        String textString = context.getResources().getString(text);
        setCancelButton(textString, listener);

        return this;
    }

    public NoticeDialog setCancelButton(String text, View.OnClickListener listener) {
        // Showing the cancel button also makes the line_v view visible.
        findViewById(R.id.line_v).setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        cancelButton.setText(text);
        cancelListener = listener;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onClick(v);

                dismiss();
            }
        });

        return this;
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * Overrides Dialog.setTitle so that the text goes into the custom title view instead of the
     * window title.
     */
    @Override
    public void setTitle(int titleId) {
        String titleText = context.getResources().getString(titleId);
        setTitleText(titleText);
    }

    /**
     * An empty or null message is ignored, and the message view keeps its current text and
     * visibility.
     */
    public void setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
            messageText.setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(int text) {
        setMessage(getContext().getString(text));
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * No extra back-key handling here; BaseDialog still passes the key to the default dialog
     * handling.
     */
    @Override
    protected void onBackKey() {

    }
}
