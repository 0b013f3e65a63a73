package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;

/**
 * The app's plain alert dialog: title, message and buttons (see {@link BaseDialogBuilder}).
 */
public class DesignDialog extends DesignAlertDialog {

    protected DesignDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends BaseDialogBuilder<Builder, DesignDialog> {

        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int theme) {
            super(context, theme);
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }

        @Override
        protected DesignDialog createDialog() {
            return new DesignDialog(params.context, theme);
        }
    }
}
