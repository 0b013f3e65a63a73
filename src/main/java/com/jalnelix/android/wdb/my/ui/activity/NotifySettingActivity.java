/*
 * Shows three notification switches, for message pop-ups, sound and vibration, backed by
 * IMNotifySetting. onCreate sets each status view's selected state from the stored setting. A tap
 * on a row reads the stored value again, flips the view and writes the opposite value through the
 * matching open or close call. Only the push row also logs a click event, and the finish and start
 * overrides report to ActivityStore.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.im.extent.IMNotifySetting;
import com.jalnelix.android.wdb.my.R;
import com.vidan.android.navtomain.ActivityStore;

public class NotifySettingActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * These status views mirror each setting through their selected state; the clickable rows are
	 * separate views.
	 */
	private View pushStatusView;
	private View voiceStatusView;
	private View vibratorStatusView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdb_my_activity_notify_setting);
		pushStatusView = findViewById(R.id.pushenable_status);
		voiceStatusView = findViewById(R.id.voice_status);
		vibratorStatusView = findViewById(R.id.vibrator_status);
		//推送接受状态
		pushStatusView.setSelected(IMNotifySetting.getInstance().enablePop(getApplicationContext()));
		//声音提示
		voiceStatusView.setSelected(IMNotifySetting.getInstance().isSoundEnable(getApplicationContext()));
		//震动
		vibratorStatusView.setSelected(IMNotifySetting.getInstance().isVibratorEnable(getApplicationContext()));
		// Listeners go on the row containers, not on the status views.
		findViewById(R.id.pushenable_view).setOnClickListener(this);
		findViewById(R.id.voice_view).setOnClickListener(this);
		findViewById(R.id.vibrator_view).setOnClickListener(this);
	}

	/**
	 * Decides from the stored setting, not the view's selected state, so each tap resets the view
	 * to match the store even if the two had drifted apart.
	 */
	private void togglePush() {
		//推送接受状态
		if (IMNotifySetting.getInstance().enablePop(this.getApplicationContext())) {
			pushStatusView.setSelected(false);
			IMNotifySetting.getInstance().closePop(this.getApplicationContext());
		} else {
			pushStatusView.setSelected(true);
			IMNotifySetting.getInstance().openPop(this.getApplicationContext());
		}
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		if (id == R.id.pushenable_view) {
			// Only the push toggle is tracked.
			WDUT.commitClickEvent("me_set_yxtz");
			togglePush();
		} else if (id == R.id.voice_view) {
			toggleSound();
		} else if (id == R.id.vibrator_view) {
			toggleVibrator();
		}
	}

	/**
	 * Same pattern as togglePush: the view is updated first, then the setting is written.
	 */
	private void toggleVibrator() {
		//震动
		if (IMNotifySetting.getInstance().isVibratorEnable(this.getApplicationContext())) {
			vibratorStatusView.setSelected(false);
			IMNotifySetting.getInstance().closeVibrator(this.getApplicationContext());
		} else {
			vibratorStatusView.setSelected(true);
			IMNotifySetting.getInstance().openVibrator(this.getApplicationContext());
		}
	}

	private void toggleSound() {
		// 声音
		if (IMNotifySetting.getInstance().isSoundEnable(this.getApplicationContext())) {
			voiceStatusView.setSelected(false);
			IMNotifySetting.getInstance().closeSound(this.getApplicationContext());
		} else {
			voiceStatusView.setSelected(true);
			IMNotifySetting.getInstance().openSound(this.getApplicationContext());
		}
	}

	@Override
	public void finish() {
		ActivityStore.detectAppTask(this);
		super.finish();
	}

	@Override
	public void startActivities(final Intent[] intents, final Bundle options) {
		super.startActivities(intents, options);
		ActivityStore.recordStartNext(this);
	}

	@Override
	public void startActivityForResult(final Intent intent, final int requestCode, final Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		ActivityStore.recordStartNext(this);
	}

	@Override
	public boolean startActivityIfNeeded(final Intent intent, final int requestCode, final Bundle options) {
		// Records before delegating, whereas the two launch overrides above record afterwards.
		ActivityStore.recordStartNext(this);
		return super.startActivityIfNeeded(intent, requestCode, options);
	}
}
