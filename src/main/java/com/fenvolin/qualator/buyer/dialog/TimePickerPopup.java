package com.fenvolin.qualator.buyer.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A bottom popup listing the times a shop recommendation may be published at, each shown as its
 * day (today, tomorrow or the date) and hour; a tapped time is handed to the listener and the
 * popup closes.
 */
public class TimePickerPopup extends PopupWindow {

    public interface OnTimeSelectListener {
        void onTimeSelected(String timeText, long timestamp);
    }

    private final Context context;
    private final OnTimeSelectListener listener;
    private final ListView listView;
    private final List<Long> times = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();

    public TimePickerPopup(Context context, OnTimeSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TimePickerPopup.this.listener != null) {
                    TimePickerPopup.this.listener.onTimeSelected(texts.get(position), times.get(position));
                }
                dismiss();
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setTimes(List<Long> timestamps) {
        times.clear();
        texts.clear();
        if (timestamps != null) {
            for (Long time : timestamps) {
                if (time != null) {
                    times.add(time);
                    texts.add(format(time));
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, texts));
    }

    private static String format(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        String hour = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
        if (sameDay(day, today)) {
            return "今天 " + hour;
        }
        today.add(Calendar.DAY_OF_YEAR, 1);
        if (sameDay(day, today)) {
            return "明天 " + hour;
        }
        return new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(new Date(time));
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
