/*
 * Fingerprint prompt dialog with a hint line, an error line and a cancel button. The constructor
 * sizes the window, inflates the layout, loads the flash animation and binds the views, in that
 * order, so showError and setContent work right after construction. showError replaces the error
 * text and can replay the flash animation. The cancel button calls the dialog's cancel, which
 * fires any cancel listener set on the dialog before dismissing it.
 */
package melrelor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fenvolin.payment.R;
import com.fenvolin.payment.util.ScreenUtils;
import com.fenvolin.payment.util.ThemeUtils;

public class FingerprintDialog extends Dialog {

    private String hint; // Default dialog hint.

    private TextView contentText;
    private TextView errorText;
    private TextView cancelButton;

    private Animation flashAnimation = null;

    public static FingerprintDialog create(Context context, String hint) {
        int theme = ThemeUtils.getNormalDialogStyle(context.getTheme());
        return new FingerprintDialog(context, hint, theme);
    }

    public FingerprintDialog(Context context, String hint, int theme) {
        super(context, theme);
        this.hint = hint;

        init(context);
    }

    private void init(final Context context) {

        setCanceledOnTouchOutside(false);

        applyWindowLayout();

        setCanceledOnTouchOutside(false);

        setContentView(R.layout.pay_dialog_fingerprint);

        // Loaded during construction, so showError never passes a null animation to
        // startAnimation.
        loadFlashAnimation();

        bindViews();

    }

    private void loadFlashAnimation() {
        flashAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pay_anim_flash);
    }

    public void showError(String errorMessage, boolean needFlash) {
        if (errorText != null) {
            errorText.setText(errorMessage);
            if (needFlash) {
                errorText.startAnimation(flashAnimation);
            }
        }
    }

    /**
     * Also replaces the stored hint. contentText is bound during construction, so this may be
     * called before the dialog is shown.
     */
    public void setContent(String hint) {
        this.hint = hint;
        contentText.setText(hint);
    }

    private void bindViews() {
        contentText = findViewById(R.id.pay_fingerprint_content);
        errorText = findViewById(R.id.pay_text_error_hint_msg);
        cancelButton = findViewById(R.id.pay_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        if (hint != null) { // Set the specific "hint" to the content view.
            contentText.setText(hint);
        }
    }

    private void applyWindowLayout() {
        Window dialogWindow = getWindow();

        // Unlike BaseDialog, this clears the decor padding and leaves the height at the theme's
        // value; only the width is set, to 85% of the screen.
        dialogWindow.getDecorView().setPadding(0,0,0,0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        int baseWidth = (int)(ScreenUtils.getScreenWidth(getContext()) * 0.85);

        lp.width = baseWidth;

        dialogWindow.setAttributes(lp);
    }


}
