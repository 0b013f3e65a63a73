package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;

/**
 * The alert dialog of the older screens; the same dialog as {@link DesignDialog}.
 */
public class CommonDialog extends DesignDialog {

    protected CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends BaseDialogBuilder<Builder, CommonDialog> {

        public Builder(Context context) {
            super(context);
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
        protected CommonDialog createDialog() {
            return new CommonDialog(params.context, theme);
        }
    }
}
