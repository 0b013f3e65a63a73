/*
 * Base dialog that sets its window to 85% of the screen width with wrapped height and 100-pixel
 * top and bottom padding, and turns off closing on an outside touch. Subclasses supply their
 * content through initLayout and can react to the back key. A positive code set through
 * setDismissCode is passed to onDismissed after each dismissal.
 */
package melrelor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.fenvolin.payment.util.ScreenUtils;

public abstract class BaseDialog extends Dialog {

    protected Context context;
    protected int dismissCode;

    protected abstract void initLayout();

    protected abstract void onBackKey();

    protected void onDismissed(int dismissCode) {
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Runs from the constructor, so subclass overrides of applyWindowLayout and initLayout execute
     * before the subclass's own field initializers and constructor body. They can rely only on
     * state that already exists at that point.
     */
    private void init(Context context) {

        this.context = context;

        setCanceledOnTouchOutside(false);

        applyWindowLayout();

        initLayout();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Zero or negative codes, including the default 0, skip the hook.
        if (dismissCode > 0) {
            onDismissed(dismissCode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                onBackKey();
                break;
            }
        }
        // onBackKey runs first, and the key still goes on to the default dialog handling.
        return super.onKeyDown(keyCode, event);
    }

    protected void applyWindowLayout() {
        Window dialogWindow = getWindow();

        dialogWindow.getDecorView().setPadding(0, 100, 0, 100);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        int baseWidth = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.85);

        lp.width = baseWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);
    }

    public BaseDialog setDismissCode(int dismissCode) {
        this.dismissCode = dismissCode;
        return this;
    }

}
