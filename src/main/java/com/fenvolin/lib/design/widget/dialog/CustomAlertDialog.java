package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;

/**
 * 自定义内容的dialog
 *
 */
@Deprecated
public class CustomAlertDialog extends AlertDialog {
	
	protected CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * newDialog() returns a CustomAlertDialog built with the builder's context and theme.
	 */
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
			return createDialog();
		}
		
        /**
         *   将设置内容应用到 dialog
         */
		@Override
		protected void apply() {
        	// Only the base apply() runs; this override is the place to add type-specific
        	// settings.
        	super.apply();
        }
        
        protected CustomAlertDialog createDialog() {
        	return new CustomAlertDialog(params.context, theme);
        }

		public Builder setMessage(int message) {
            // The resource is resolved now with the builder's context, so an unknown id throws
            // here rather than at show time.
            params.message = getContext().getText(message);
            return this;
        }

		public Builder setMessage(CharSequence message) {
			params.message = message;
            return this;
        }

	}

}
