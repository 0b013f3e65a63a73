/*
 * Shows a loading view from a layout chosen in the theme, with optional title and message text,
 * and by default it cannot be cancelled. Title and message are held in fields and pushed into the
 * layout's title and message views once they exist. A text set earlier is applied when the expand
 * view is created.
 */
package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.lib.design.R;

/**
 *  加载进度提示的对话框，可以设置提示内容
 */
public class LoadingDialog extends AlertDialog  {
	
	private CharSequence title;

	private CharSequence message;

	private TextView titleView;
	
	private TextView messageView;
	
	private int layoutResId;
	

	public LoadingDialog(Context context){
		this(context, 0);
	}
	
	public LoadingDialog(Context context,CharSequence message){
		this(context);
		setMessage(message);
	}
	
	public LoadingDialog(Context context,boolean cancelable){
		this(context);
		setCancelable(cancelable);
		// Runs after this(context) has set the defaults to false, so it replaces them.
		setCanceledOnTouchOutside(cancelable);
	}
	
	public LoadingDialog(Context context,CharSequence message,boolean cancelable){
		this(context, message);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
	}
	
	public LoadingDialog(Context context, int theme) {
		super(context, resolveTheme(context, theme));
		TypedArray ta = getContext().obtainStyledAttributes(R.styleable.WDesign);
		// Falls back to the library's own loading layout when the theme does not set one.
		layoutResId = ta.getResourceId(R.styleable.WDesign_loadingLayout, R.layout.design_dialog_loading);
		CharSequence message = "加载中...";
		try{
			message = ta.getText(R.styleable.WDesign_alertDialogLoadingMessage);
		}catch(Exception e){}
		ta.recycle();
		// Calls the override below; messageView is still null, so the text is only stored here.
		setMessage(message);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
	}
	
	/**
	 * 传入的值不是资源id时，使用主题中 alertDialogLoadingTheme 指定的主题
	 */
	static int resolveTheme(Context context, int theme){
		// Values at or above 0x1000000 are used as theme ids as they are. Smaller ones, such as 0
		// from the one-argument constructor, are replaced by the theme's alertDialogLoadingTheme.
		if(theme >= 0x1000000){
			return theme;
		}else{
			TypedValue outValue = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.alertDialogLoadingTheme, outValue, true);
			return outValue.resourceId;
		}
	}
	
	@Override
	protected View onCreateExpandContentView(LayoutInflater inflater,
			ViewGroup parent) {
		return inflater.inflate(layoutResId,parent,false);
	}
	
	@Override
	protected void onExpandContentViewCreated(View expandContentView) {
		super.onExpandContentViewCreated(expandContentView);
		titleView =  expandContentView.findViewById(android.R.id.title);
		if(title != null && titleView != null){
			titleView.setText(title);
		}
		messageView = expandContentView.findViewById(android.R.id.message);
		if(message != null && messageView != null){
			messageView.setText(message);
		}
	}

	@Override
	public void setTitle(int titleResId){
		setTitle(getContext().getText(titleResId));
	}
	
	@Override
	public void setTitle(CharSequence title){
		this.title = title;
		if(titleView != null){
			titleView.setText(title);
		}
	}
	
	public void setMessageResource(int textResId){
		setMessage(getContext().getText(textResId));
	}

	@Override
	public void setMessage(CharSequence message) {
		this.message = message;
		if(messageView != null){
			messageView.setText(message);
		}
	}
	
}
