package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;

public class TextAlertDialog extends AlertDialog {
	
	protected TextAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public static final class Builder extends AlertDialogBuilder {
		
		/**
		 * Constructor using a context for this builder and the {@link AlertDialog} it creates.
		 */
		public Builder(Context context) {
			super(context);
		}

		/**
		 * Constructor using a context and theme for this builder and
		 * the {@link AlertDialog} it creates.
		 *
		 * @param context the parent context
		 * @param theme the resource id of the theme against which to inflate
		 *        this dialog
		 */
		public Builder(Context context, int theme) {
			super(context, theme);
		}
		
        /**
         * 创建对应的dialog实例
         */
		@Override
		protected AlertDialog newDialog() {
			// Returns a TextAlertDialog built with the builder's context and theme.
			return createDialog();
		}

		protected TextAlertDialog createDialog() {
        	return new TextAlertDialog(params.context, theme);
        }

		public Builder setMessage(int message) {
            // The resource is resolved immediately with the builder's context; an unknown id
            // throws here.
            params.message = getContext().getText(message);
            return this;
        }

		public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

	}

}
