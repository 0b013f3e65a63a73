/*
 * Lets the user switch three IM notification settings on and off: pop-up messages, sound and
 * vibration. onCreate copies each stored setting from IMNotifySetting into the selected state of
 * its status view and routes taps on the three rows to onClick, which calls the matching toggle.
 * Each toggle reads the stored value rather than the view, flips the view, then writes the
 * opposite value back. A SwipeWindowHelper gets the first pick of every touch so the screen can be
 * closed by swiping.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.im.extent.IMNotifySetting;
import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.util.SwipeWindowHelper;

/**
 * 消息提醒界面
 */
public class NotifySettingActivity extends AppCompatActivity implements View.OnClickListener,ISwipeBack {

    private View pushEnableView;
    private View voiceStatusView;
    private View vibratorStatusView;
    private SwipeWindowHelper swipeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_setting);


        pushEnableView = findViewById(R.id.pushenable_status);
        voiceStatusView = findViewById(R.id.voice_status);
        vibratorStatusView = findViewById(R.id.vibrator_status);

        pushEnableView.setSelected(IMNotifySetting.getInstance().enablePop(getApplicationContext()));
        voiceStatusView.setSelected(IMNotifySetting.getInstance().isSoundEnable(getApplicationContext()));
        vibratorStatusView.setSelected(IMNotifySetting.getInstance().isVibratorEnable(getApplicationContext()));
        // Clicks go to the enclosing rows, while the on/off state is shown on the separate status
        // views found above.
        findViewById(R.id.pushenable_view).setOnClickListener(this);
        findViewById(R.id.voice_view).setOnClickListener(this);
        findViewById(R.id.vibrator_view).setOnClickListener(this);

        swipeHelper = new SwipeWindowHelper(this, this);
    }

    /**
     * 接收推送消息开关
     */
    private void togglePush() {
        // The stored setting decides the new state, so a view that disagrees with it is corrected
        // on the next tap.
        if (IMNotifySetting.getInstance().enablePop(getApplicationContext())) {
            pushEnableView.setSelected(false);
            IMNotifySetting.getInstance().closePop(getApplicationContext());
        } else {
            pushEnableView.setSelected(true);
            IMNotifySetting.getInstance().openPop(getApplicationContext());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pushenable_view:
                // Only the push toggle logs a click event.
                WDUT.commitClickEvent("me_set_yxtz");
                togglePush();
                break;
            case R.id.vibrator_view:
                toggleVibrator();
                break;
            case R.id.voice_view:
                toggleVoice();
                break;
        }
    }


    /**
     * 震动开关
     */
    private void toggleVibrator() {
        if (IMNotifySetting.getInstance().isVibratorEnable(getApplicationContext())) {
            vibratorStatusView.setSelected(false);
            IMNotifySetting.getInstance().closeVibrator(getApplicationContext());
        } else {
            vibratorStatusView.setSelected(true);
            IMNotifySetting.getInstance().openVibrator(getApplicationContext());
        }
    }


    /**
     * 声音开关
     */
    private void toggleVoice() {
        if (IMNotifySetting.getInstance().isSoundEnable(getApplicationContext())) {
            voiceStatusView.setSelected(false);
            IMNotifySetting.getInstance().closeSound(getApplicationContext());
        } else {
            voiceStatusView.setSelected(true);
            IMNotifySetting.getInstance().openSound(getApplicationContext());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the helper consumes the event as part of a swipe, normal dispatch to the views is
        // skipped.
        return swipeHelper.processTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // The helper is released before the activity's own teardown runs.
        swipeHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void superEventDispatch(MotionEvent event) {
        // Lets the helper push an event through normal dispatch without going back through the
        // override above, which would hand the event to the helper again.
        super.dispatchTouchEvent(event);
    }

    @Override
    public boolean supportSlideBack() {
        // Swipe-back is always allowed on this screen.
        return true;
    }
}
