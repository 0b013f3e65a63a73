/*
 * Collects dialog settings in one AlertParams object through chained setters, and builds a dialog
 * only when create() or show() is called. Each setter writes to params and returns self, typed as
 * the subclass T, so a chain keeps the subclass's methods. create() gets an empty dialog from the
 * subclass through createDialog(), copies params into its controller, and then sets the cancel,
 * dismiss and key behaviour.
 */
package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.fenvolin.lib.design.R;

public abstract class BaseDialogBuilder<T extends BaseDialogBuilder, D extends DesignAlertDialog> {
    /**
     * Every setter writes here and create() reads it; subclass builders also write their own
     * fields, such as message, into it directly.
     */
    protected final AlertController.AlertParams params;
    /**
     * Passed unchanged to subclass dialogs. The default constructor passes 0, and
     * SafeDialog.resolveDialogTheme replaces any value below 0x01000000 with the alertDialogTheme
     * attribute.
     */
    protected final int theme;
    protected T self;

    public BaseDialogBuilder(Context context, int themeResId) {
        // This unchecked cast lets base setters return the subclass type, so new
        // Builder(ctx).setTitle(t).setMessage(m) compiles.
        self = (T) this;
        params = new AlertController.AlertParams(context);
        this.theme = themeResId;

        // Runs inside the base constructor, before the subclass's field initializers. Those
        // initializers then overwrite anything an init() override wrote to the same fields.
        init();
    }

    private static int resolveTheme(Context context, int themeResId) {
        if (themeResId == 0) {
            final TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.dialogTheme, outValue, true);
            themeResId = outValue.resourceId;
        }
        return themeResId;
    }

    public BaseDialogBuilder(Context context) {
        this(context, 0);
    }

    public Context getContext() {
        return params.context;
    }

    public T setTitle(int titleId) {
        params.title = params.context.getText(titleId);
        return self;
    }

    public T setTitle(CharSequence title) {
        params.title = title;
        return self;
    }

    public T setCustomTitle(View customTitleView) {
        params.customTitleView = customTitleView;
        return self;
    }

    public T setIcon(int iconId) {
        params.iconId = iconId;
        return self;
    }

    public T setIcon(Drawable icon) {
        params.icon = icon;
        return self;
    }

    /**
     * The attribute is resolved once, against the builder context's theme; only the resulting
     * resource id is kept.
     */
    public T setIconAttribute(int attrId) {
        TypedValue out = new TypedValue();
        params.context.getTheme().resolveAttribute(attrId, out, true);
        params.iconId = out.resourceId;
        return self;
    }

    public T setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        // dismiss defaults to true here, as in every short overload for the three buttons.
        return setPositiveButton(textId, listener, true);
    }

    public T setPositiveButton(int textId, final DialogInterface.OnClickListener listener, boolean dismiss) {
        // The string resource is looked up right away, so an unknown id fails here rather than in
        // create().
        return setPositiveButton(params.context.getText(textId), listener, dismiss);
    }

    public T setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, listener, true);
    }

    public T setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener, boolean dismiss) {
        params.positiveButtonText = text;
        params.positiveButtonListener = listener;
        params.positiveButtonDismiss = dismiss;
        return self;
    }

    public T setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        return setNegativeButton(textId, listener, true);
    }

    public T setNegativeButton(int textId, final DialogInterface.OnClickListener listener, boolean dismiss) {
        return setNegativeButton(params.context.getText(textId), listener, dismiss);
    }

    public T setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        return setNegativeButton(text, listener, true);
    }

    public T setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener, boolean dismiss) {
        params.negativeButtonText = text;
        params.negativeButtonListener = listener;
        params.negativeButtonDismiss = dismiss;
        return self;
    }

    public T setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {
        return setNeutralButton(textId, listener, true);
    }

    public T setNeutralButton(int textId, final DialogInterface.OnClickListener listener, boolean dismiss) {
        return setNeutralButton(params.context.getText(textId), listener, dismiss);
    }

    public T setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        return setNeutralButton(text, listener, true);
    }

    public T setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener, boolean dismiss) {
        params.neutralButtonText = text;
        params.neutralButtonListener = listener;
        params.neutralButtonDismiss = dismiss;
        return self;
    }

    public T setCancelable(boolean cancelable) {
        params.cancelable = cancelable;
        return self;
    }

    public T setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        params.onCancelListener = onCancelListener;
        return self;
    }

    public T setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        params.onDismissListener = onDismissListener;
        return self;
    }

    public T setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        params.onKeyListener = onKeyListener;
        return self;
    }

    public T setViewLayout(@LayoutRes int layoutResId, @Nullable AlertController.ViewListener listener) {
        // A layout id and a view are exclusive: each setter clears the other (here the view
        // becomes null, in setView the id becomes 0), so the last call wins.
        params.viewLayoutResId = layoutResId;
        params.view = null;
        params.viewListener = listener;
        return self;
    }

    public T setView(View view, @Nullable AlertController.ViewListener listener) {
        params.viewLayoutResId = 0;
        params.view = view;
        params.viewListener = listener;
        return self;
    }

    /**
     * Same exclusive rule for the custom area; both setters also reset viewSpacingSpecified to
     * false.
     */
    public T setCustomLayout(@LayoutRes int layoutResId) {
        params.customView = null;
        params.customLayoutResId = layoutResId;
        params.viewSpacingSpecified = false;
        return self;
    }

    protected T setCustomView(View view) {
        params.customView = view;
        params.customLayoutResId = 0;
        params.viewSpacingSpecified = false;
        return self;
    }

    public D create() {
        final D dialog = createDialog();
        params.apply(dialog.mAlert);
        dialog.setCancelable(params.cancelable);
        // Touch-outside cancelling is turned on only for cancelable dialogs.
        if (params.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        // Cancel and dismiss listeners are set even when null. A null key listener is skipped,
        // which leaves the dialog's existing one in place.
        dialog.setOnCancelListener(params.onCancelListener);
        dialog.setOnDismissListener(params.onDismissListener);
        if (params.onKeyListener != null) {
            dialog.setOnKeyListener(params.onKeyListener);
        }
        return dialog;
    }

    public D show() {
        D dialog = create();
        // Goes through the overridable create(), so subclass overrides of create() also apply
        // here. A SafeDialog may skip showing when no live activity is found, but the dialog is
        // still returned.
        if (dialog != null) dialog.show();
        return dialog;
    }

    protected abstract D createDialog();

    protected void init() {

    }
}
