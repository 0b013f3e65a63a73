package framework.bottomsheet;

import android.content.Context;

/**
 * Builds a bottom sheet dialog: the settings are kept in a CustomBottomSheetDialog.BottomSheetParams and
 * applied to the dialog that createDialog() makes, on create().
 */
public abstract class BaseDialogBuilder<T extends BaseDialogBuilder, D extends CustomBottomSheetDialog> {
    protected final CustomBottomSheetDialog.BottomSheetParams P;
    protected final int mTheme;

    public BaseDialogBuilder(Context context) {
        this(context, 0);
    }

    public BaseDialogBuilder(Context context, int theme) {
        P = new CustomBottomSheetDialog.BottomSheetParams(context);
        mTheme = theme;
    }

    public Context getContext() {
        return P.context;
    }

    protected abstract D createDialog();

    public D create() {
        D dialog = createDialog();
        P.apply(dialog);
        dialog.setCancelable(P.cancelable);
        dialog.setCanceledOnTouchOutside(P.canceledOnTouchOutside);
        dialog.setOnCancelListener(P.cancelListener);
        dialog.setOnDismissListener(P.dismissListener);
        dialog.setOnKeyListener(P.keyListener);
        return dialog;
    }

    public D show() {
        D dialog = create();
        dialog.show();
        return dialog;
    }
}
