/*
 * Shows the tip overlay while a voice message is recorded: a microphone level image, a hint to
 * slide up or release to cancel, a countdown for the last ten seconds, and brief messages for a
 * recording that is too short or for low volume. The owner calls startRecord, feeds levels through
 * setCurrentDecibel, moves between states with setStatus and calls endRecord when recording stops.
 * A Handler ticks once per second after startRecord; near the limit it switches to the countdown,
 * and at sixty seconds it calls the RecordForceCompleteListener. mStatus holds the current state
 * and decides which later status changes and level updates are ignored.
 */
package com.fenvolin.lib.im.audio;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.R;

public class RecordTipView extends LinearLayout
{
    private static final int MSG_ACTIVE = 0;
    /**
     * The limit is in milliseconds; the handler compares whole seconds against it divided by 1000,
     * that is 60.
     */
    private static final int MAX_RECORD_TIME = 60*1000;

    public final static int STATUS_UPTOCANCEL = 0;
    public final static int STATUS_RELEASETOCANCEL = 1;
    public final static int STATUS_RECORD_TOOSHORT = 2;
    public final static int STATUS_COUNT_DOWN = 3;
    public final static int STATUS_NO_VOLUME =4;

    /**
     * Nine frames used as level steps; field initializers run after the LinearLayout constructor,
     * so getResources is already usable here.
     */
    private Drawable[] mMicImages = new Drawable[]{
            getResources().getDrawable(R.drawable.lib_im_record_animate_01),
            getResources().getDrawable(R.drawable.lib_im_record_animate_02),
            getResources().getDrawable(R.drawable.lib_im_record_animate_03),
            getResources().getDrawable(R.drawable.lib_im_record_animate_04),
            getResources().getDrawable(R.drawable.lib_im_record_animate_05),
            getResources().getDrawable(R.drawable.lib_im_record_animate_06),
            getResources().getDrawable(R.drawable.lib_im_record_animate_07),
            getResources().getDrawable(R.drawable.lib_im_record_animate_08),
            getResources().getDrawable(R.drawable.lib_im_record_animate_09)};

    private int mStatus = STATUS_UPTOCANCEL;
    private TextView mTipHintTV;
    private ImageView mTipIconIV;
    private ViewGroup mRecordingRootVG;
    private ImageView mMicImageIV;
    private TextView mCountDownTV;
    private TextView mTipHintRedTv;
    private long mStartRecordTime = 0;
    private CountDownHandler mCountDownHandler;
    private RecordForceCompleteListener mRecordForceCompleteListener;
    
    public RecordTipView(Context context)
    {
        this(context, null);
    }
    
    public RecordTipView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Created with no Looper argument, so it is bound to the thread running this constructor
        // and handles its messages there.
        mCountDownHandler = new CountDownHandler();
        LayoutInflater.from(context).inflate(R.layout.lib_im_record_tip_widget, this);
        mTipHintTV = findViewById(R.id.recording_hint);
        mTipIconIV = findViewById(R.id.tip_image);
        mRecordingRootVG = findViewById(R.id.recordingRoot);
        mMicImageIV = findViewById(R.id.recording);
        mCountDownTV = findViewById(R.id.countDown);
        mTipHintRedTv = findViewById(R.id.recording_hint_red);
    }

    public void setCurrentDecibel(int decibel){
        // Level updates are dropped while the cancel or countdown prompt is shown, so they do not
        // bring back the microphone image.
        if(mStatus == STATUS_RELEASETOCANCEL || mStatus == STATUS_COUNT_DOWN){
            return;
        }
        // The level is scaled to nine frames and capped at the last one: decibel 2500 gives
        // round(9*2500/5000f)=round(4.5)=5, and 5000 or more gives index 8.
        mMicImageIV.setImageDrawable(mMicImages[Math.min(mMicImages.length - 1, Math.round(mMicImages.length * decibel / 5000f))]);
        mRecordingRootVG.setVisibility(View.VISIBLE);
        mTipHintTV.setText(R.string.move_up_to_cancel);
        mTipIconIV.setVisibility(View.GONE);
    }

    public void setRecordForceCompleteListener(RecordForceCompleteListener recordForceCompleteListener) {
        mRecordForceCompleteListener = recordForceCompleteListener;
    }

    public void startRecord(){
        // elapsedRealtime does not change when the wall clock is set, so elapsed time stays
        // correct; the first tick comes one second later.
        mStartRecordTime = SystemClock.elapsedRealtime();
        mCountDownHandler.sendEmptyMessageDelayed(MSG_ACTIVE, 1000);
    }

    public void initRecordViewStatus(){
        // mStatus is reset before setStatus so that the guard which keeps the countdown visible
        // does not block this reset.
        mStatus = STATUS_UPTOCANCEL;
        setStatus(mStatus);
    }
    
    public void endRecord(){
        // Removing the pending tick stops both the countdown updates and the forced completion at
        // the limit.
        mCountDownHandler.removeMessages(MSG_ACTIVE);
    }
    
    private class CountDownHandler extends Handler {
        public CountDownHandler(){
            super();
        }
        @Override
        public void handleMessage(Message msg) {
            // Elapsed time is rounded to whole seconds: 49600 ms gives 50, so 60-50=10 and the
            // countdown first shows 10.
            int seconds = Math.round((SystemClock.elapsedRealtime()-mStartRecordTime)/1000f);
            if(seconds < MAX_RECORD_TIME / 1000){
                // The next tick is scheduled only below the limit, so ticking stops by itself once
                // 60 seconds is reached.
                CountDownHandler.this.sendEmptyMessageDelayed(MSG_ACTIVE, 1000);
                if((60-seconds) <= 10){
                    setStatus(STATUS_COUNT_DOWN);
                }
            }else{
                // With no listener, the tick chain just ends and nothing else happens at the
                // limit.
                if(mRecordForceCompleteListener != null){
                    // mStatus is set directly, without touching the views, so later setStatus
                    // calls are no longer held back by the countdown or cancel guards.
                    mStatus = STATUS_UPTOCANCEL;
                    mRecordForceCompleteListener.onRecordForceCompleted();
                }
            }
        }
        
    }

    public void setStatus(int status){
        switch(status){
        case STATUS_UPTOCANCEL:
            // During the countdown, moving back out of the cancel area keeps the countdown shown;
            // the early return also leaves mStatus as COUNT_DOWN.
            if(mStatus == STATUS_COUNT_DOWN){
                return;
            }
            mRecordingRootVG.setVisibility(View.VISIBLE);
            mTipIconIV.setVisibility(View.GONE);
            switchTipHintView(false);
            mTipHintTV.setText(R.string.move_up_to_cancel);
            mCountDownTV.setVisibility(View.GONE);
            break;
        case STATUS_RELEASETOCANCEL:
            // No guard here, so the cancel prompt replaces the countdown or the microphone image
            // from any state.
            mCountDownTV.setVisibility(View.GONE);
            mRecordingRootVG.setVisibility(View.GONE);
            mTipIconIV.setVisibility(View.VISIBLE);
            mTipHintTV.setText(R.string.release_to_cancel);
            switchTipHintView(true);
            mTipIconIV.setImageResource(R.drawable.lib_im_record_cancel_icon);
            break;
        case STATUS_COUNT_DOWN:
            // While the cancel prompt is shown, ticks do not replace it with the countdown.
            if(mStatus == STATUS_RELEASETOCANCEL){
                return;
            }
            mRecordingRootVG.setVisibility(View.GONE);
            mTipIconIV.setVisibility(View.GONE);
            mCountDownTV.setVisibility(View.VISIBLE);
            switchTipHintView(false);
            mTipHintTV.setText(R.string.move_up_to_cancel);
            // Computed the same way as in the handler, so the number matches the tick that called
            // this.
            int seconds = Math.round((SystemClock.elapsedRealtime()-mStartRecordTime)/1000f);
            mCountDownTV.setText(Integer.toString(60-seconds));
            break;
        case STATUS_RECORD_TOOSHORT:
            mRecordingRootVG.setVisibility(View.GONE);
            mTipIconIV.setVisibility(View.VISIBLE);
            mCountDownTV.setVisibility(View.GONE);
            switchTipHintView(false);
            mTipHintTV.setText("说话时间太短");
            mTipIconIV.setImageResource(R.drawable.lib_im_timeshort_icon);
            // The whole view is hidden after 600 ms only if no other status was set in the
            // meantime; endRecord does not remove this runnable.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mStatus == STATUS_RECORD_TOOSHORT){
                        setVisibility(View.GONE);
                    }
                }
            }, 600);
            break;
        case STATUS_NO_VOLUME:
            mRecordingRootVG.setVisibility(View.GONE);
            mTipIconIV.setVisibility(View.VISIBLE);
            mCountDownTV.setVisibility(View.GONE);
            switchTipHintView(false);
            mTipHintTV.setText("请调大音量后播放");
            mTipIconIV.setImageResource(R.drawable.lib_im_record_no_volume_icon);
            // Same delayed hide as the too-short case, checked against STATUS_NO_VOLUME.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mStatus == STATUS_NO_VOLUME){
                        setVisibility(View.GONE);
                    }
                }
            }, 600);
            break;
        default:
            break;
        }
        // Reached only when no guard returned early, so a blocked change leaves mStatus as it was;
        // an unknown value is stored without changing any view.
        mStatus = status;
    }

    /**
     * When showRedTv is true, makes the red hint visible and hides the normal one, and the reverse
     * otherwise; each view is changed only when it is in the opposite state.
     */
    private void switchTipHintView(boolean showRedTv) {
        if(showRedTv){
            if(mTipHintRedTv.getVisibility() == GONE){
                mTipHintRedTv.setVisibility(VISIBLE);
            }
            if(mTipHintTV.getVisibility() == VISIBLE){
                mTipHintTV.setVisibility(GONE);
            }
        }else{
            if(mTipHintRedTv.getVisibility() == VISIBLE){
                mTipHintRedTv.setVisibility(GONE);
            }
            if(mTipHintTV.getVisibility() == GONE){
                mTipHintTV.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Called from the handler tick once the recording reaches the time limit, so the owner can
     * finish the recording.
     */
    public interface RecordForceCompleteListener{
        void onRecordForceCompleted();
    }
}
