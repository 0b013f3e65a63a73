package melrelor.dialog;

import android.content.Context;
import android.view.View;

import com.fenvolin.payment.util.ThemeUtils;

/**
 * Payment alert with a message and up to two buttons; a button tells its listener, then closes
 * the dialog.
 */
public class PromptDialog extends NoticeDialog {

    public interface ClickListener {
        void onClick(PromptDialog dialog);
    }

    public static PromptDialog create(Context context) {
        return new PromptDialog(context, ThemeUtils.getNormalDialogStyle(context.getTheme()));
    }

    public PromptDialog(Context context, int theme) {
        super(context, theme);
    }

    private View.OnClickListener wrap(final ClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(PromptDialog.this);
                }
            }
        };
    }

    public PromptDialog setPositiveButton(int text, ClickListener listener) {
        setConfirmButton(text, wrap(listener));
        return this;
    }

    public PromptDialog setPositiveButton(String text, ClickListener listener) {
        setConfirmButton(text, wrap(listener));
        return this;
    }

    public PromptDialog setNegativeButton(int text, ClickListener listener) {
        setCancelButton(text, wrap(listener));
        return this;
    }

    public PromptDialog setNegativeButton(String text, ClickListener listener) {
        setCancelButton(text, wrap(listener));
        return this;
    }
}
