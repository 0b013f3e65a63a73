/*
 * Shows one voice message as a tappable bubble. The constructor inflates a send or receive layout
 * chosen by the audioPlayerStyleType attribute, bind attaches the message, duration and play
 * listener and sizes the bubble, and a tap hands the message to AudioPlayManager. setStatus and
 * refreshStatus switch between loading, play and animated playing views based on the body's play
 * status, so bind must run before refreshStatus.
 */
package com.fenvolin.im.audio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.body.AudioMsgBody;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.DisplayUtils;
import com.fenvolin.lib.log.Logger;

public class AudioPlayerView extends FrameLayout implements View.OnClickListener {
	
	private static final Logger logger = IMUtils.getDefaultLogger();
	
	private AudioMsgBody audioBody; 
	private AudioPlayManager.AudioPlayListener listener;
	private IMMessage message;
	private View loadingView;
	private View playButton;
	private ImageView playingIcon;
	private TextView lengthText;
	private String styleType = "send";
	
	public AudioPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray styleArr = context.obtainStyledAttributes(attrs, R.styleable.im_AudioPlayerView);
		if(styleArr.hasValue(R.styleable.im_AudioPlayerView_audioPlayerStyleType)){
			styleType = styleArr.getString(R.styleable.im_AudioPlayerView_audioPlayerStyleType);
		}
		styleArr.recycle();
		
		int layoutId = R.layout.lib_im_audio_player_send;
		// Only "receive", in any letter case, picks the receive layout. A missing or other value
		// keeps the send layout.
		if("receive".equalsIgnoreCase(styleType)){
			layoutId = R.layout.lib_im_audio_player_receive;
		}
		LayoutInflater.from(context).inflate(layoutId, this);
		loadingView = findViewById(R.id.loading);
		playButton = findViewById(R.id.play);
		playingIcon = (ImageView) findViewById(R.id.playing);
		lengthText = (TextView) findViewById(R.id.im_id_audio_length);
		loadingView.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		playingIcon.setVisibility(View.GONE);
		setOnClickListener(this);
	}
	
	/**
	 * 设置语音未读标识
	 */
	public void setReadStatus(boolean result) {
		View unReadTip = findViewById(R.id.im_id_audio_readed);
		if (unReadTip != null) {
			// true hides the unread marker. Layouts without the marker are skipped.
			unReadTip.setVisibility(result ? View.GONE : View.VISIBLE);
		}
	}

	public void bind(IMMessage msg, int length, AudioPlayManager.AudioPlayListener listener){
		this.message = msg;
		audioBody = (AudioMsgBody) message.mMsgBody;
		this.listener = listener;
		lengthText.setVisibility(View.GONE);
		if(length>0){
			// length is in milliseconds and is shown rounded to whole seconds, e.g. 1500 shows 2".
			// Zero or less hides the text.
			lengthText.setText(Math.round(length / 1000.0d) + "\"");
			lengthText.setVisibility(View.VISIBLE);
		}
		 
		View rootView = findViewById(R.id.im_id_audio_root);
		int screenWidth_80dp = DisplayUtils.getScreenWidth(getContext());
		// The root must sit inside a LinearLayout, or this cast fails.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rootView.getLayoutParams();
		// screenWidth_80dp holds the full screen width W. The bubble width is 2W/12 plus
		// length*5W/720000, so 60000 ms adds 5W/12; e.g. W=1080 gives 180 + 450 = 630 px. Longer
		// lengths keep growing the bubble.
		int minLength = screenWidth_80dp * 2 / 12;//最小为两格
		int maxLength = 5 * screenWidth_80dp;//满格为5格
		//每格为宽度的1/12，60秒时达到满格
		params.width = minLength + length * maxLength / 720000;
		rootView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		if (AudioPlayManager.getInstance() != null) {
			// Clicks are disabled only around the synchronous play call and are restored right
			// after it.
			setClickable(false);
			AudioPlayManager.getInstance().play(message, listener);
			setClickable(true);
		}
	}

	public void setStatus(int status) {
		// Status 1, 3 and 5 show the play button, 2 and 6 show the loading view, and 4 shows the
		// playing animation. Other codes leave the views as they are.
		switch (status) {
		case 1:
		case 3:
		case 5:
			loadingView.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
			playingIcon.setVisibility(View.GONE);
			break;

		case 2:
		case 6:
			loadingView.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
			playingIcon.setVisibility(View.GONE);
			break;

		case 4:
			loadingView.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			playingIcon.setVisibility(View.VISIBLE);
			try {
				// If the drawable is not an AnimationDrawable, the icon still shows, only without
				// animation.
				AnimationDrawable animationDrawable = (AnimationDrawable) playingIcon.getDrawable();
				animationDrawable.start();
			} catch (Exception e) {
			}
			break;
		}
	}
	
	public void refreshStatus(){
		// History messages always show as read.
		setReadStatus(message.mIsHistoryMsg || this.audioBody.isReaded());
		setStatus(audioBody.mMsgPlayStatus);
	}

}
