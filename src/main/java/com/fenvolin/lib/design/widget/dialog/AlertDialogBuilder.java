package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Base builder of the {@link AlertDialog} family (text, list, edit text and custom content
 * dialogs). Setters store into {@link #params}; {@link #create()} makes the dialog through
 * {@link #newDialog()} and copies the params into it in {@link #apply()}.
 */
public abstract class AlertDialogBuilder {

    protected final AlertController.AlertParams params;
    /** Dialog theme; 0 lets the dialog resolve the default. */
    protected final int theme;
    /** The dialog being built, set by {@link #create()} before {@link #apply()} runs. */
    protected AlertDialog dialog;

    public AlertDialogBuilder(Context context) {
        this(context, 0);
    }

    public AlertDialogBuilder(Context context, int theme) {
        params = new AlertController.AlertParams(context);
        this.theme = theme;
    }

    public Context getContext() {
        return params.context;
    }

    public AlertDialogBuilder setTitle(int titleId) {
        params.title = params.context.getText(titleId);
        return this;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        params.title = title;
        return this;
    }

    public AlertDialogBuilder setCustomTitle(View customTitleView) {
        params.customTitleView = customTitleView;
        return this;
    }

    public AlertDialogBuilder setIcon(int iconId) {
        params.iconId = iconId;
        return this;
    }

    public AlertDialogBuilder setIcon(Drawable icon) {
        params.icon = icon;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(params.context.getText(textId), listener, true);
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, listener, true);
    }

    /** dismiss: whether a click also dismisses the dialog. */
    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener, boolean dismiss) {
        params.positiveButtonText = text;
        params.positiveButtonListener = listener;
        params.positiveButtonDismiss = dismiss;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(params.context.getText(textId), listener, true);
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setNegativeButton(text, listener, true);
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener, boolean dismiss) {
        params.negativeButtonText = text;
        params.negativeButtonListener = listener;
        params.negativeButtonDismiss = dismiss;
        return this;
    }

    public AlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        return setNeutralButton(params.context.getText(textId), listener, true);
    }

    public AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setNeutralButton(text, listener, true);
    }

    public AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener, boolean dismiss) {
        params.neutralButtonText = text;
        params.neutralButtonListener = listener;
        params.neutralButtonDismiss = dismiss;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        params.cancelable = cancelable;
        return this;
    }

    public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        params.onCancelListener = listener;
        return this;
    }

    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        params.onDismissListener = listener;
        return this;
    }

    public AlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        params.onKeyListener = listener;
        return this;
    }

    /** A custom content view below the message. */
    public AlertDialogBuilder setView(View view) {
        params.customView = view;
        params.customLayoutResId = 0;
        params.viewSpacingSpecified = false;
        return this;
    }

    /** A custom content layout below the message. */
    public AlertDialogBuilder setCustomLayout(int layoutResId) {
        params.customView = null;
        params.customLayoutResId = layoutResId;
        params.viewSpacingSpecified = false;
        return this;
    }

    /** A new, unconfigured dialog of the builder's type. */
    protected abstract AlertDialog newDialog();

    /** Copies the params into {@link #dialog}; subclasses add their own settings after super. */
    protected void apply() {
        params.apply(dialog.mAlert);
    }

    /** Makes a new dialog with the current settings each call; does not show it. */
    public AlertDialog create() {
        dialog = newDialog();
        apply();
        dialog.setCancelable(params.cancelable);
        if (params.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setOnCancelListener(params.onCancelListener);
        dialog.setOnDismissListener(params.onDismissListener);
        if (params.onKeyListener != null) {
            dialog.setOnKeyListener(params.onKeyListener);
        }
        AlertDialog created = dialog;
        dialog = null;
        return created;
    }

    public AlertDialog show() {
        AlertDialog created = create();
        created.show();
        return created;
    }
}
