package com.jalnelix.live.push.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import com.jalnelix.live.base.tools.LiveTimeUtil;
import com.jalnelix.live.push.R;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Asks the start day, then the hour; the start time shows in the device's zone, with China time beside it.
 */
final class StartTimeClickListener implements View.OnClickListener {
    private final CreateLiveActivity activity;

    StartTimeClickListener(CreateLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(year, month, day);
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        String time = LiveTimeUtil.formatTime(TimeZone.getDefault(), calendar.getTimeInMillis(), CreateLiveClickListener.TIME_PATTERN);
                        activity.mStartTimeText.setText(time);
                        activity.mChinaTimeText.setText(String.format(activity.getResources().getString(R.string.live_push_china_time),
                                LiveTimeUtil.toChinaTime(time, CreateLiveClickListener.TIME_PATTERN)));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
