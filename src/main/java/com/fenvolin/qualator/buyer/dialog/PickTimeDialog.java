/*
 * Shows a dialog anchored at the bottom with two wheels, one for days and one for the time slots
 * of the chosen day, built from a map of day TimeSlot to a list of time TimeSlots. onCreate finds
 * the wheel positions of the initial day and time and fills the day wheel, then setupTimeWheel
 * fills the time wheel for that day. Listener objects on both wheels react to changes, and
 * refreshSureButton enables confirm only when the selected time is available. onSure reports the
 * chosen pair to the listener given through setListener, then dismisses.
 */
package com.fenvolin.qualator.buyer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.WheelListAdapter;
import com.fenvolin.qualator.buyer.model.TimeSlot;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Dialog for choosing a day and time
 */
public class PickTimeDialog extends Dialog {

    @InjectView(R.id.wheel_day)
    WheelView wheelDay;
    @InjectView(R.id.wheel_time)
    WheelView wheelTime;
    @InjectView(R.id.btn_sure)
    Button btnSure;
    @InjectView(R.id.btn_cancel)
    Button btnCancel;
    @InjectView(R.id.textTimeDisable)
    TextView textTimeDisable;
    private OnTimeSelectListener listener;
    /**
     * Replaced by setupTimeWheel each time the time wheel is rebuilt; onSure reads the selected
     * slot from whichever adapter is current.
     */
    private WheelListAdapter timeAdapter;
    private WheelListAdapter dayAdapter;

    //数据相关
    private ArrayList dayKeys;
    /**
     * Keys are day TimeSlots in display order; each value is an ArrayList of TimeSlot for that
     * day, and wheel positions index into these lists.
     */
    private LinkedHashMap dayTimesMap;
    private TimeSlot initialTime, initialDay;
    boolean daySelected = false, timeSelected = false;

    /**
     * day and time may be null; they only choose the starting wheel positions and are matched
     * later by identity or key.
     */
    public PickTimeDialog(Context context, TimeSlot day, TimeSlot time, LinkedHashMap dayTimesMap) {
        super(context, 2131427376);
        this.initialDay = day;
        this.initialTime = time;
        this.dayTimesMap = dayTimesMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogWindow.setWindowAnimations(2131427388);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(2130903068);
        // Sets the window to the full screen width after the content view is in place, so the
        // bottom panel spans the display.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = AppUtil.getScreenWidth(getContext());
        getWindow().setAttributes(params);
        // Must run after setContentView so the annotated wheel, button and text fields can be
        // found.
        ButterKnife.inject(this);

        int dayInitial = 0;
        int timeInitial = 0;
        // Copying the keys into a list lets a wheel position index a day; a LinkedHashMap iterates
        // in insertion order, so positions follow the map's order.
        dayKeys = new ArrayList();
        dayKeys.addAll(dayTimesMap.keySet());
        if (initialDay != null) {
            boolean foundDay = false;
            for (int i = 0; i < dayKeys.size(); i++) {
                TimeSlot day = (TimeSlot) dayKeys.get(i);
                // A day matches by reference or equal key, so an equal TimeSlot built elsewhere
                // still selects its row; if none matches, the first day stays selected.
                if (day == initialDay || day.getKey().equals(initialDay.getKey())) {
                    dayInitial = i;
                    foundDay = true;
                    break;
                }
            }
            if (foundDay) {
                // The time is searched only within the matched day; for example the initial day at
                // index 2 and the initial time third in its list give dayInitial 2 and timeInitial
                // 2, and an unmatched time leaves index 0.
                if (initialTime != null) {
                    ArrayList times = (ArrayList) dayTimesMap.get(dayKeys.get(dayInitial));
                    for (int i = 0; i < times.size(); i++) {
                        TimeSlot time = (TimeSlot) times.get(i);
                        if (time == initialTime || time.getKey().equals(initialTime.getKey())) {
                            timeInitial = i;
                            break;
                        }
                    }
                }
            }
        }
        wheelTime.setVisibleItems(5);
        wheelTime.setWheelBackground(2131230788);
        wheelTime.setWheelForeground(2130837536);
        wheelDay.setVisibleItems(5);
        wheelDay.setWheelBackground(2131230788);
        wheelDay.setWheelForeground(2130837536);
        dayAdapter = new WheelListAdapter(getContext(), 0);
        dayAdapter.setData(dayKeys);
        wheelDay.setViewAdapter(dayAdapter);
        wheelDay.setCurrentItem(dayInitial);
        // The time wheel depends on the selected day, so it is filled after the day wheel's
        // position is set.
        setupTimeWheel(dayInitial, timeInitial);
        //设置监听器
        wheelDay.addChangingListener(new DayChangeListener(this));
        wheelDay.addScrollingListener(new DayScrollListener(this));
        wheelTime.addChangingListener(new TimeChangeListener(this));
        wheelTime.addScrollingListener(new TimeScrollListener(this));
        // Sets the confirm button for the starting selection before the user scrolls.
        refreshSureButton();
    }

    /**
     * Looks up the time under the current day and time positions; an unavailable slot disables
     * confirm and shows the hint, and INVISIBLE keeps the hint's space in the layout.
     */
    final void refreshSureButton() {
        ArrayList times = (ArrayList) dayTimesMap.get(dayKeys.get(wheelDay.getCurrentItem()));
        TimeSlot time = (TimeSlot) times.get(wheelTime.getCurrentItem());
        if (time.isAvailable()) {
            btnSure.setEnabled(true);
            textTimeDisable.setVisibility(View.INVISIBLE);
        } else {
            btnSure.setEnabled(false);
            textTimeDisable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives the time wheel a fresh adapter for the day at index and selects initial, limited to
     * that day's last slot.
     */
    final void setupTimeWheel(int index, int initial) {
        timeAdapter = new WheelListAdapter(getContext(), 1);
        ArrayList times = (ArrayList) dayTimesMap.get(dayKeys.get(index));
        timeAdapter.setData(times);
        wheelTime.setViewAdapter(timeAdapter);
        //确保不会越界
        initial = Math.min(initial, timeAdapter.getItemsCount() - 1);
        wheelTime.setCurrentItem(initial);
    }

    /**
     * With no listener set the choice is dropped, but the dialog still closes.
     */
    @OnClick(R.id.btn_sure)
    void onSure() {
        if (listener != null) {
            // Reads the slots from the adapters, so the reported day and time are the ones shown
            // at the selected positions.
            TimeSlot day = dayAdapter.getItem(wheelDay.getCurrentItem());
            TimeSlot time = timeAdapter.getItem(wheelTime.getCurrentItem());
            listener.onTimeSelected(day, time);
        }
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancel() {
        dismiss();
    }

    public void setListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }
}
