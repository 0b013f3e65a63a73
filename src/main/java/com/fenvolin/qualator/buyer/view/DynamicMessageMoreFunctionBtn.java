/*
 * Bottom bar with a more button that shows or hides a row of action buttons, with animations. Each
 * action button forwards its click to an optional ActionListener and then hides the row. Only the
 * tweet button also logs a click event. The private chat button is hidden at setup, and the tweet
 * button's label can be changed for its two uses.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.WDUT;

/**
 * 动态、消息聊天界面下侧的带有更多按钮的自定义View
 */
public class DynamicMessageMoreFunctionBtn extends RelativeLayout implements View.OnClickListener{

	private RelativeLayout btnArea;
	private ImageButton moreBtn;
	private Button tweetBtn;//动态界面的"评价"、消息界面的"快捷回复"
	private Button shareBtn;//分享
	private Button privateChatBtn;//"私聊"
	private Animation showAnim;//点击更多按钮后显示按钮区域的动画
	private Animation dismissAnim;//隐藏按钮区域的动画
	private ActionListener tweetListener;//评价/快捷回复按钮监听
	private ActionListener privateChatListener;//私聊按钮监听
	private ActionListener shareListener;//分享按钮监听

	public DynamicMessageMoreFunctionBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context){
		inflate(context, R.layout.wdb_dynamic_message_more_function_btn, this);
		btnArea = findViewById(R.id.wdb_btn_area);
		moreBtn = findViewById(R.id.wdb_more_btn);
		tweetBtn = findViewById(R.id.wdb_tweet_btn);
		privateChatBtn = findViewById(R.id.wdb_private_chat_btn);
		shareBtn = findViewById(R.id.wdb_share_btn);

		//隐藏'私聊'按钮
		privateChatBtn.setVisibility(View.GONE);
		//默认隐藏按钮区
        btnArea.setVisibility(View.INVISIBLE);

		// All four buttons share this view's onClick, which tells them apart by view id.
		moreBtn.setOnClickListener(this);
		tweetBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		privateChatBtn.setOnClickListener(this);
		showAnim = AnimationUtils.loadAnimation(context, R.anim.wdb_dynamic_message_more_function_show_anim);
		dismissAnim = AnimationUtils.loadAnimation(context, R.anim.wdb_dynamic_message_more_function_dismiss_anim);
	}

	/**
	 * <p>功能描述：</p>点击更多按钮时切换按钮区域的显示并播放动画
	 */
	private void toggleMoreFunctions() {
		// A running animation is cancelled first, so a new show or dismiss does not run on top of
		// it.
		Animation anim = btnArea.getAnimation();
		if(anim != null) {
			anim.cancel();
		}
        // INVISIBLE rather than GONE keeps the row's layout space, so toggling does not move the
        // surrounding views.
        if(btnArea.getVisibility() != View.VISIBLE) {
        	btnArea.setVisibility(View.VISIBLE);
	        btnArea.startAnimation(showAnim);
        } else if(btnArea.getVisibility() != View.INVISIBLE){
			btnArea.setVisibility(View.INVISIBLE);
			btnArea.startAnimation(dismissAnim);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.wdb_more_btn:
			toggleMoreFunctions();
			break;
		case R.id.wdb_tweet_btn:
			WDUT.commitClickEvent("DT_anniu_zan");
			if(tweetListener != null){
				tweetListener.onClick(v);
			}
			// Every action ends with dismiss, whether or not a listener is set.
			dismiss();
			break;
		case R.id.wdb_private_chat_btn:
			if(privateChatListener != null){
				privateChatListener.onClick(v);
			}
			dismiss();
			break;
		case R.id.wdb_share_btn:
			if(shareListener != null){
				shareListener.onClick(v);
			}
			dismiss();
			break;
		}
	}

	/**
	 * <p>功能描述：</p>隐藏按钮区域并播放隐藏动画
	 */
	public void dismiss() {
		// When the row is already hidden this is a no-op, so the dismiss animation is not
		// replayed.
		if(btnArea.getVisibility() != View.INVISIBLE) {
			Animation anim = btnArea.getAnimation();
			if(anim != null) {
				anim.cancel();
			}
			btnArea.setVisibility(View.INVISIBLE);
			btnArea.startAnimation(dismissAnim);
		}
	}

	public void setTweetBtnListener(ActionListener l){
		tweetListener = l;
	}

	public void setPrivateChatBtnListener(ActionListener l){
		privateChatListener = l;
	}

	public void setShareBtnListener(ActionListener l){
		shareListener = l;
	}

	/**
	 * Takes a string resource id, letting the same button read as a rating or a quick-reply
	 * action.
	 */
	public void setTweetBtnText(int resId){
		tweetBtn.setText(resId);
	}


	/**
	 * 自定义监听
	 */
	 public static interface ActionListener {
		  void onClick(View v);
	 }
}
