package melrelor.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.fenvolin.payment.util.ThemeUtils;

/**
 * Payment choice with a title, a message and one button; the button's listener runs when it is
 * pressed, the dismiss listener when the dialog closes any other way.
 */
public class SelectionDialog extends NoticeDialog {

    public interface SelectionListener extends CachedMaterial.BannerPagerAdapter {
    }

    private boolean buttonPressed;

    public SelectionDialog(Context context, int theme) {
        super(context, theme);
    }

    protected static int themeOf(Context context) {
        return ThemeUtils.getNormalDialogStyle(context.getTheme());
    }

    public void setTitle(String title) {
        setTitleText(title);
    }

    public SelectionDialog setPositiveButton(String text, final CachedMaterial.BannerPagerAdapter listener) {
        setConfirmButton(text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPressed = true;
                if (listener != null) {
                    listener.onClick(SelectionDialog.this);
                }
            }
        });
        return this;
    }

    public SelectionDialog setDismissListener(final CachedMaterial.BannerPagerAdapter listener) {
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!buttonPressed && listener != null) {
                    listener.onClick(SelectionDialog.this);
                }
            }
        });
        return this;
    }
}
