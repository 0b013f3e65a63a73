package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The alert dialog under its short name, as some screens build it: {@link a} is its builder
 * (a = title, cancelable and positive button, b = message and negative button, d = create).
 */
public class h extends DesignDialog {

    protected h(Context context, int theme) {
        super(context, theme);
    }

    public static class a extends BaseDialogBuilder<a, h> {

        public a(Context context) {
            super(context);
        }

        public a a(boolean cancelable) {
            return setCancelable(cancelable);
        }

        public a a(CharSequence title) {
            return setTitle(title);
        }

        public a b(CharSequence message) {
            params.message = message;
            return this;
        }

        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public a a(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textId, listener);
        }

        public a b(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        public h d() {
            return create();
        }

        @Override
        protected h createDialog() {
            return new h(params.context, theme);
        }
    }
}
