package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

/**
 * 可显示标题、消息、图标和按钮的对话框基类，具体内容交由 {@link AlertController} 处理。
 */
public class AlertDialog extends BaseDialog implements DialogInterface {

	/**
	 * All content calls below go to this controller; it is final and set in every constructor, so
	 * it is never null once the dialog exists.
	 */
	final AlertController mAlert;
	
	/**
	 * 按钮面板布局提示：默认布局
	 */
	static final int LAYOUT_HINT_NONE = 0;

	/**
	 * 按钮面板布局提示：侧边布局
	 */
	static final int LAYOUT_HINT_SIDE = 1;

	protected AlertDialog(Context context) {
		this(context, 0);
	}

	protected AlertDialog(Context context, int theme) {
		super(context, theme);
		// Built after super() so that getContext() and getWindow() belong to the dialog that was
		// just constructed.
		mAlert = new AlertController(getContext(), this, getWindow());
	}

	/**
	 * @param context the parent context
	 * @param cancelable whether the dialog can be canceled
	 * @param cancelListener the listener to call when this dialog is canceled
	 */
	protected AlertDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		this(context, 0);
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
	}

	public Button getButton(int whichButton){
		return mAlert.getButton(whichButton);
	}
	
	public ListView getListView(){
		return mAlert.getListView();
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// The base call keeps the dialog's own title in step; mAlert renders the visible title.
		super.setTitle(title);
		mAlert.setTitle(title);
	}

	/**
	 * Set the view to display in the dialog title.
	 *
	 * @param view The view to use as the title of the dialog.
	 */
	public void setCustomTitle(View view) {
		mAlert.setCustomTitle(view);
	}

	/**
	 * Sets the message to display.
	 *
	 * @param message The message to display in the dialog.
	 */
	public void setMessage(CharSequence message) {
		mAlert.setMessage(message);
	}

	/**
	 * Set the view to display in that dialog.
	 */
	@Deprecated
	public void setView(View view) {
		mAlert.setView(view);
	}

	/**
	 * Set a custom view to be the contents of the Dialog.
	 *
	 * @param view The view to use as the contents of the Dialog.
	 *
	 * @param viewSpacingLeft Spacing between the left edge of the view and the dialog frame
	 * @param viewSpacingTop Spacing between the top edge of the view and the dialog frame
	 * @param viewSpacingRight Spacing between the right edge of the view and the dialog frame
	 * @param viewSpacingBottom Spacing between the bottom edge of the view and the dialog frame
	 */
	public void setView(View view, int viewSpacingLeft,
			int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
		mAlert.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight,
				viewSpacingBottom);
	}

    /**
     * Set how this dialog's button panel will layout.
     * @param layoutHint Layout hint mode
     */
    void setButtonPanelLayoutHint(int layoutHint) {
        mAlert.setButtonPanelLayoutHint(layoutHint);
    }

	/**
	 *
	 * @param whichButton The button to be set
	 * @param text The text to display on the button
	 * @param msg The message to send when the button is clicked
	 * @param dismissOnClick whether the dialog is dismissed on click
	 */
	public void setButton(int whichButton, CharSequence text,
			Message msg, boolean dismissOnClick) {
		// Exactly one click target is passed on: here the Message, with a null listener; the
		// overload below passes the listener with a null Message.
		mAlert.setButton(whichButton, text, null, msg, dismissOnClick);
	}

	public void setButton(int whichButton, CharSequence text,
			OnClickListener listener, boolean dismissOnClick) {
		mAlert.setButton(whichButton, text, listener, null, dismissOnClick);
	}

	/**
	 * @param resId the resourceId of the drawable to use as the icon
	 */
	public void setIcon(int resId) {
		mAlert.setIcon(resId);
	}

	/**
	 * @param icon the drawable to use as the icon
	 */
	public void setIcon(Drawable icon) {
		mAlert.setIcon(icon);
	}

	/**
	 *
	 * @param attrId the attributeId of the theme-specific drawable
	 * to resolve the resourceId for.
	 */
	public void setIconAttribute(int attrId) {
		TypedValue out = new TypedValue();
		// With resolveRefs true, attribute references are followed to the final resource; if the
		// attribute is not in the theme, resourceId stays 0 and setIcon(0) is called.
		getContext().getTheme().resolveAttribute(attrId, out, true);
		mAlert.setIcon(out.resourceId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content is installed here, once the dialog is created, not in the constructor.
		mAlert.installContent();
	}

	/**
	 * Content comes from mAlert.installContent() in onCreate; these overrides only add the
	 * deprecation mark and call the base class.
	 */
	@Deprecated
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}

	@Deprecated
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	@Deprecated
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller sees key events first; when it returns true the event is consumed and the
		// base class never sees it.
		if (mAlert.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mAlert.onKeyUp(keyCode, event)) {
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

    /**
	 * 创建自定义内容view
	 */
	protected View onCreateCustomContentView(LayoutInflater inflater, ViewGroup parent){
		// Returning null means this dialog supplies no custom content view; subclasses override to
		// add one.
		return null;
	}

	/**
	 * 创建扩展内容view
	 */
	protected View onCreateExpandContentView(LayoutInflater inflater, ViewGroup parent){
		// Returning null means no extra content view; subclasses such as the edit-text and loading
		// dialogs override this.
		return null;
	}

	/**
	 * 自定义内容view创建后的回调方法
	 * @param customContentView
	 */
	protected void onCustomContentViewCreated(View customContentView){
	}

	/**
	 * 扩展内容view创建后的回调方法
	 * @param expandContentView
	 */
	protected void onExpandContentViewCreated(View expandContentView){
	}
}
