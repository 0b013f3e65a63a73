/*
 * Text view that shows mute state in a group chat: beginGroupBanned shows fixed text, and
 * beginSelfBanned counts down a personal mute. The countdown runs on a background HandlerThread.
 * Each MSG_CODE message subtracts mDealyTime seconds from mDistanceTime and calls
 * caluteTimeAndText, which posts new text to the UI thread. It then schedules the next tick or,
 * once time is up or paused, broadcasts that the user can speak. quitOnDestroy stops the thread
 * and clears the handler; a later beginSelfBanned creates them again.
 */
package com.fenvolin.lib.im.ui.costomview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.SystemUtils;

/**
 * @ClassName IMBannedTimeView
 * 是否禁言
 */

public class IMBannedTimeView extends AppCompatTextView {

    private static final int MSG_CODE = 32 ;
    private HandlerThread timeThread;
    private Handler handler;
    /**
     * Tick interval in seconds: 60 while at least a minute remains, then 1.
     */
    private int mDealyTime = 60; // 60s
    /**
     * Remaining mute time in whole seconds.
     */
    private long mDistanceTime; // s
    /**
     * Read at the next tick: once set, caluteTimeAndText sends the can-speak broadcast instead of
     * scheduling another tick.
     */
    private boolean isPause = false;

    public IMBannedTimeView(Context context) {
        this(context, null);
    }

    public IMBannedTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMBannedTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void init(){
        timeThread = new HandlerThread("group_banned_tip");
        timeThread.start();
        handler = new Handler(timeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG_CODE){
                    mDistanceTime -= mDealyTime;
                    caluteTimeAndText();
                }
            }
        };
    }

    public void quitOnDestroy(){
        if(timeThread != null){
            timeThread.quit();
        }
        timeThread = null;
        handler = null;
    }

    public void stopButNotQuit() {
        isPause = true;
    }

    /**
     * <b>全员禁言</b>
     * @param beginText
     */
    public void beginGroupBanned(String beginText) {
        this.setText(beginText);
    }

    /**
     * <b>独立禁言<b/>
     * @param millisecond
     */
    public void beginSelfBanned(long millisecond) {
        if(timeThread == null) {
            init();
        }
        // Dropping pending ticks keeps a restarted countdown from running alongside the old one.
        handler.removeMessages(MSG_CODE);
        resetInit();
        // Milliseconds are truncated to whole seconds, e.g. 90500 gives 90.
        mDistanceTime = millisecond/1000;
        caluteTimeAndText();
    }

    private void resetInit(){
        isPause = false;
        mDealyTime = 60;
    }

    /**
     * 定时刷新
     */
    private void caluteTimeAndText() {
        ImLog.logGroup("group self banned speak refreshInUIThread ui");
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                IMBannedTimeView.this.setText("禁言中，" + IMBannedTimeView.this.calute() + "后可发言");
            }
        });
        // Trace from 90 s: the text shows "1分钟" and the next tick is 60 s away. That tick leaves
        // 30, shows "30秒钟" and switches to 1 s ticks. When the count reaches 0, the can-speak
        // broadcast is sent.
        if(mDistanceTime < 60) {
            mDealyTime = 1;
        }
        if(mDistanceTime > 0 && !isPause ) {
            handler.sendEmptyMessageDelayed(MSG_CODE,mDealyTime * 1000);
        }else {
            // 尝试为自己解禁
            notifyUserCanSpeak();
        }

    }

    private void notifyUserCanSpeak (){
        // The broadcast is sent locally with status false and time 0, meaning the member is no
        // longer muted.
        Intent intent =  new Intent(IMUtils.CustomBroadcastActions.getGroupSpeakBannedAction(getContext()));
        intent.putExtra("group_member_banned_status", false);
        intent.putExtra("speak_banned_time", 0);
        AppUtils2.sendLocalBroadcast(getContext(),intent);
    }

    private String calute() {
        // 不足一分钟按秒显示
        if(mDistanceTime < 60){
            return mDistanceTime + "秒钟";
        }
        if(mDistanceTime <= 0){
            return "";
        }
        // Seconds beyond whole minutes are dropped once an hour or minute is shown. For example,
        // 3725 gives hour 1, remainder 125 and minute 2, so the text is "1小时2分钟".
        int hour = (int)(mDistanceTime/3600) ;
        int m = ( int )(mDistanceTime%3600);
        int minute = 0;
        if(m > 0) {
            minute = m/60;
        }
        StringBuilder sb = new StringBuilder();
        if(hour > 0) {
            sb.append(hour).append("小时");
        }
        if(minute > 0) {
            sb.append(minute).append("分钟");
        }

        return sb.toString();
    }

}
