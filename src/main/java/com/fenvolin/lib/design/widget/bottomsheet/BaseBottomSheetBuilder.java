package com.fenvolin.lib.design.widget.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Collects the settings of a bottom sheet dialog in {@link BottomSheetCustomDialog.Params} and
 * applies them to the dialog made by {@link #createDialog()}. Setters return the builder itself
 * (type B) so calls chain.
 *
 * @param <B> the concrete builder
 * @param <D> the dialog it builds
 */
public abstract class BaseBottomSheetBuilder<B extends BaseBottomSheetBuilder<B, D>, D extends BottomSheetCustomDialog> {

    protected final BottomSheetCustomDialog.Params P;
    /** Dialog theme; 0 uses the bottom sheet default. */
    protected final int mTheme;

    public BaseBottomSheetBuilder(Context context) {
        this(context, 0);
    }

    public BaseBottomSheetBuilder(Context context, int theme) {
        P = new BottomSheetCustomDialog.Params(context);
        mTheme = theme;
    }

    public Context getContext() {
        return P.context;
    }

    @SuppressWarnings("unchecked")
    protected final B self() {
        return (B) this;
    }

    public B setTitle(CharSequence title) {
        P.title = title;
        return self();
    }

    public B setTitle(int titleId) {
        P.title = P.context.getText(titleId);
        return self();
    }

    /** Gravity of the title text; Gravity.CENTER by default. */
    public B setTitleGravity(int gravity) {
        P.gravity = gravity;
        return self();
    }

    /** Shows the close icon in the title bar. */
    public B setCloseEnable(boolean closeEnable) {
        P.closeEnable = closeEnable;
        return self();
    }

    /** Shows the line under the title; on by default. */
    public B setTitleDivider(boolean titleDivider) {
        P.titleDivider = titleDivider;
        return self();
    }

    public B setContentView(View view) {
        P.contentView = view;
        return self();
    }

    public B setContentView(int layoutResId) {
        P.contentLayoutResId = layoutResId;
        return self();
    }

    /** The positive button; clicking it dismisses the dialog. */
    public B setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, listener, true);
    }

    public B setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener, boolean autoDismiss) {
        P.positiveText = text;
        P.positiveListener = listener;
        P.positiveAutoDismiss = autoDismiss;
        return self();
    }

    public B setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(P.context.getText(textId), listener, true);
    }

    /** The negative button; clicking it dismisses the dialog. */
    public B setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setNegativeButton(text, listener, true);
    }

    public B setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener, boolean autoDismiss) {
        P.negativeText = text;
        P.negativeListener = listener;
        P.negativeAutoDismiss = autoDismiss;
        return self();
    }

    public B setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(P.context.getText(textId), listener, true);
    }

    public B setCancelable(boolean cancelable) {
        P.cancelable = cancelable;
        return self();
    }

    public B setCanceledOnTouchOutside(boolean cancel) {
        P.canceledOnTouchOutside = cancel;
        return self();
    }

    public B setOnCancelListener(DialogInterface.OnCancelListener listener) {
        P.cancelListener = listener;
        return self();
    }

    public B setOnDismissListener(DialogInterface.OnDismissListener listener) {
        P.dismissListener = listener;
        return self();
    }

    public B setOnKeyListener(DialogInterface.OnKeyListener listener) {
        P.keyListener = listener;
        return self();
    }

    public B setBehaviorCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        P.behaviorCallback = callback;
        return self();
    }

    /** Keeps the sheet collapsed: it never expands to full height. */
    public B setBehaviorAlwaysCollapsed(boolean alwaysCollapsed) {
        P.behaviorAlwaysCollapsed = alwaysCollapsed;
        return self();
    }

    /** A new, not yet configured dialog. */
    protected abstract D createDialog();

    /** Makes the dialog and applies every setting; does not show it. */
    public D create() {
        D dialog = createDialog();
        P.apply(dialog);
        dialog.setCancelable(P.cancelable);
        if (P.cancelable) {
            dialog.setCanceledOnTouchOutside(P.canceledOnTouchOutside);
        }
        dialog.setOnCancelListener(P.cancelListener);
        dialog.setOnDismissListener(P.dismissListener);
        if (P.keyListener != null) {
            dialog.setOnKeyListener(P.keyListener);
        }
        return dialog;
    }

    /** Creates and shows the dialog. */
    public D show() {
        D dialog = create();
        dialog.show();
        return dialog;
    }
}
