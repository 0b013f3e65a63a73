/*
 * Shows a text input under the alert's message, filled from values that the Builder gathers and
 * copies into the dialog. When the dialog's expand content view is created, the fields it was
 * given are applied to the EditText: hint, text, line mode, selection, a ready callback and an
 * optional right-side layout. Before that view exists, the getters and setters work on the stored
 * fields; after, they work on the live EditText.
 */
package com.fenvolin.lib.design.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;

import com.fenvolin.lib.design.R;

public class EditTextAlertDialog extends AlertDialog{
	
	private CharSequence hint;
	
	private CharSequence text;
	
	/**
	 * Defaults to true here, but the Builder always overwrites it with its own value, which
	 * defaults to false.
	 */
	private boolean singleLine = true;
	
	private boolean selectAll;
	
	/**
	 * -1 means not set; these are applied only when singleLine is false.
	 */
	private int minLines = -1, maxLines = -1;
	
	private EditText editText;
	
	/**
	 * 0 means no right container is inflated.
	 */
	private int rightContainerLayout;
	
	private Builder.OnEditTextListener textListener;
	
	private Builder.OnRightContainerInflatedListener rightContainerListener;

	protected EditTextAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected View onCreateExpandContentView(LayoutInflater inflater,
			ViewGroup parent) {
		return inflater.inflate(R.layout.design_alert_dialog_edittext,parent,false);
	}

	@Override
	protected void onExpandContentViewCreated(View expandContentView) {
		super.onExpandContentViewCreated(expandContentView);
		// Kept for getEditText and the text and hint accessors; it stays null until this hook
		// runs.
		editText = expandContentView.findViewById(R.id.editText);
		EditText et = expandContentView.findViewById(R.id.editText);
		et.setHint(hint);
		et.setText(text);
		if(!singleLine){
			if(minLines > -1){
				et.setMinLines(minLines);
			}
			if(maxLines > -1){
				et.setMaxLines(maxLines);
			}
		}else{
			et.setSingleLine(singleLine);
		}
		if(selectAll){
			// selectAll selects the whole text, for example 0 to 5 for "hello"; otherwise the
			// cursor goes after the last character.
			et.setSelection(0,et.length());
		}else{
			et.setSelection(et.length());
		}
		if(textListener != null){
			// Runs after hint, text, lines and selection are applied, so the listener can adjust
			// the final state.
			textListener.onEditTextReady(this, et);
		}
		if(rightContainerLayout != 0){
			ViewStub stub = expandContentView.findViewById(R.id.right_container);
			// The ViewStub takes the builder's layout id and is replaced by the inflated view,
			// which is then given to the listener.
			stub.setLayoutResource(rightContainerLayout);
			View rightcontainer = stub.inflate();
			if(rightContainerListener != null){
				rightContainerListener.onRightContainerInflated(this,rightcontainer);
			}
		}
	}

	public EditText getEditText(){
		return editText;
	}
	
	/**
	 * 获取输入的文字
	 */
	public String getText2(){
		// Before the view exists this falls back to the stored text, so it returns null if no text
		// was ever set.
		if(getEditText() == null){
			return text != null ? text.toString():null;
		}
		return getEditText().getText().toString();
	}
	
	/**
	 * 设置输入框的提示文字
	 * @param hint
	 */
	public void setHint2(CharSequence hint){
		// Stored as well as applied, so a hint set before the view exists is still used when the
		// view is built.
		this.hint = hint;
		if(getEditText() != null){
			getEditText().setHint(hint);
		}
	}
	
	/**
	 * 获取输入框的提示文字
	 */
	public CharSequence getHint2(){
		if(getEditText() == null){
			return hint;
		}
		return getEditText().getHint();
	}
	
	/**
	 * 设置输入框的默认文字
	 * @param text
	 */
	public void setText2(CharSequence text){
		this.text = text;
		if(getEditText() != null){
			getEditText().setText(text);
		}
	}
	
	public static final class Builder extends AlertDialogBuilder{


		private boolean singleLine;
		
		private boolean selectAll;
		
		private int minLines = -1, maxLines = -1;
		
		private CharSequence hint;

		private CharSequence text;
		
		private int rightContainerLayout;
		
		private OnEditTextListener textListener;
		
		private OnRightContainerInflatedListener rightContainerListener;
		
		/**
		 * Constructor using a context for this builder and the {@link AlertDialog} it creates.
		 */
		public Builder(Context context) {
			super(context);
		}

		/**
		 * Constructor using a context and theme for this builder and the {@link AlertDialog} it creates.
		 */
		public Builder(Context context, int theme) {
			super(context, theme);
			
		}
		
		public Builder setSelectAll(boolean selectAll){
			this.selectAll = selectAll;
			return this;
		}
		
		public Builder setOnEditTextListener(OnEditTextListener l){
			this.textListener = l;
			return this;
		}
		
		/**
		 * 创建对应的dialog实例
		 */
		protected EditTextAlertDialog createDialog() {
			return new EditTextAlertDialog(params.context,theme);
		}
		
		/**
		 * 设置输入框右侧容器的布局及其加载完成的回调
		 */
		public Builder setRightContainer(int layoutResId,OnRightContainerInflatedListener l){
			this.rightContainerLayout = layoutResId;
			this.rightContainerListener = l;
			return this;
		}
		
		/**
		 * 输入框最小行数，singleline为false时生效
		 * @param lines
		 */
		public Builder setMinLines(int lines){
			this.minLines = lines;
			return this;
		}
		
		/**
		 * 输入框最大行数，singleline为false时生效
		 * @param lines
		 */
		public Builder setMaxLines(int lines){
			this.maxLines = lines;
			return this;
		}
		
		/**
		 * 设置为单行输入
		 */
		public Builder setSingleLine(){
			return setSingleLine(true);
		}
		
		/**
		 * 是否设置为单行输入
		 * @param isSingleLine
		 */
		public Builder setSingleLine(boolean isSingleLine){
			this.singleLine = isSingleLine;
			return this;
		}
		

		public Builder setMessage(int message) {
			params.message = getContext().getText(message);
            return this;
        }

		public Builder setMessage(CharSequence message) {
			params.message = message;
            return this;
        }
		
		/**
		 * 设置编辑框的提示文字
		 * @param hintResId
		 */
		public Builder setHint3(int hintResId){
			return setHint4(getContext().getText(hintResId));
		}
		
		/**
		 * 设置编辑框的默认输入的文字
		 * @param textResId
		 */
		public Builder setText3(int textResId){
			return setText4(getContext().getText(textResId));
		}
		
		public Builder setHint4(CharSequence hint){
			this.hint = hint;
			return this;
		}
		
		public Builder setText4(CharSequence text){
			this.text = text;
			return this;
		}
		
		/**
		 * 参数保存到dialog中
		 */
		public EditTextAlertDialog buildEditTextDialog(){
			// The cast relies on newDialog returning an EditTextAlertDialog through createDialog.
			EditTextAlertDialog dialog = (EditTextAlertDialog) super.create();
			// These values are only read when the expand content view is created, so they must be
			// copied before that happens.
			dialog.hint = hint;
			dialog.text = text;
			dialog.singleLine = singleLine;
			dialog.minLines = minLines;
			dialog.maxLines = maxLines;
			dialog.selectAll = selectAll;
			dialog.textListener = textListener;
			dialog.rightContainerListener  = rightContainerListener;
			dialog.rightContainerLayout = rightContainerLayout;
			return dialog;
		}
		
		@Override
		public AlertDialog create() {
			// Routes the plain create() through buildEditTextDialog, so the input settings are
			// copied no matter which method a caller uses.
			return buildEditTextDialog();
		}
		
		public static interface OnEditTextListener{
			public void onEditTextReady(Dialog dialog,EditText editText);
		}
	
		public static interface OnRightContainerInflatedListener{
			public void onRightContainerInflated(Dialog dialog,View container);
		}

		@Override
		protected AlertDialog newDialog() {
			return createDialog();
		}
	}
	
}
