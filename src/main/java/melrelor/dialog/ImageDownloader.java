package melrelor.dialog;

import android.content.Context;
import android.view.View;

import com.fenvolin.payment.util.ThemeUtils;

/**
 * Payment confirmation dialog (for example "unbind this card?"): a title or message and up to two
 * buttons. A button tells its listener, then the dialog closes.
 */
public class ImageDownloader extends NoticeDialog {

    public interface OnDialogClickListener {
        void onClick(ImageDownloader dialog);
    }

    public static ImageDownloader create(Context context) {
        return new ImageDownloader(context, ThemeUtils.getNormalDialogStyle(context.getTheme()));
    }

    public ImageDownloader(Context context, int theme) {
        super(context, theme);
    }

    private View.OnClickListener wrap(final OnDialogClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(ImageDownloader.this);
                }
            }
        };
    }

    public ImageDownloader setPositiveButton(int text, OnDialogClickListener listener) {
        setConfirmButton(text, wrap(listener));
        return this;
    }

    public ImageDownloader setPositiveButton(String text, OnDialogClickListener listener) {
        setConfirmButton(text, wrap(listener));
        return this;
    }

    public ImageDownloader setNegativeButton(int text, OnDialogClickListener listener) {
        setCancelButton(text, wrap(listener));
        return this;
    }

    public ImageDownloader setNegativeButton(String text, OnDialogClickListener listener) {
        setCancelButton(text, wrap(listener));
        return this;
    }
}
