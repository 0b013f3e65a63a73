package com.jalnelix.android.wdb.footprint.view.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A month of days to pick a footprint day from ("yyyy-MM-dd"). Days after today can't be
 * picked, and the month can't move past the current one. The picked day is marked only once the
 * page confirms it through DateSelectionCallback.
 */
public class CalendarPickerView extends LinearLayout {

    public interface DateSelectionCallback {
        void onDateResult(boolean result);
    }

    public interface OnDateTapListener {
        void onDateTapped(String date, DateSelectionCallback callback);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final Calendar month = Calendar.getInstance();
    private final TextView titleView;
    private final TextView nextView;
    private final LinearLayout daysLayout;
    private String pickedDate = "";
    private OnDateTapListener listener;

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView prevView = cell("上月", Color.parseColor("#FF666666"));
        titleView = cell("", Color.parseColor("#FF222222"));
        nextView = cell("下月", Color.parseColor("#FF666666"));
        header.addView(prevView, new LayoutParams(0, dp(36), 1));
        header.addView(titleView, new LayoutParams(0, dp(36), 2));
        header.addView(nextView, new LayoutParams(0, dp(36), 1));
        addView(header);
        prevView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, -1);
                render();
            }
        });
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCurrentMonth()) {
                    month.add(Calendar.MONTH, 1);
                    render();
                }
            }
        });

        LinearLayout week = new LinearLayout(context);
        for (String day : WEEK) {
            week.addView(cell(day, Color.parseColor("#FF999999")), new LayoutParams(0, dp(28), 1));
        }
        addView(week);
        daysLayout = new LinearLayout(context);
        daysLayout.setOrientation(VERTICAL);
        addView(daysLayout);
        month.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    public void setOnDateTapListener(OnDateTapListener listener) {
        this.listener = listener;
    }

    /** Marks a day ("yyyy-MM-dd", empty for none) and shows its month. */
    public void setPickedDate(String date) {
        pickedDate = date == null ? "" : date;
        Date parsed = parse(pickedDate);
        month.setTime(parsed != null ? parsed : new Date());
        month.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    public String getPickedDate() {
        return pickedDate;
    }

    /** No day picked, the current month shown. */
    public void reset() {
        setPickedDate("");
    }

    private Date parse(String date) {
        if (date.isEmpty()) {
            return null;
        }
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private boolean isCurrentMonth() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) == month.get(Calendar.YEAR) && now.get(Calendar.MONTH) == month.get(Calendar.MONTH);
    }

    private void render() {
        titleView.setText(String.format(Locale.US, "%d年%d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
        nextView.setEnabled(!isCurrentMonth());
        nextView.setAlpha(isCurrentMonth() ? 0.3f : 1f);
        daysLayout.removeAllViews();
        String today = format.format(new Date());
        Calendar day = (Calendar) month.clone();
        int lead = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int i = 0; i < lead + days; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                daysLayout.addView(row);
            }
            if (i < lead) {
                row.addView(new View(getContext()), new LayoutParams(0, dp(36), 1));
                continue;
            }
            day.set(Calendar.DAY_OF_MONTH, i - lead + 1);
            final String date = format.format(day.getTime());
            boolean future = date.compareTo(today) > 0;
            boolean picked = date.equals(pickedDate);
            TextView cell = cell(String.valueOf(i - lead + 1), future ? Color.parseColor("#FFCCCCCC")
                    : picked ? Color.WHITE : Color.parseColor("#FF222222"));
            if (picked) {
                cell.setBackgroundColor(Color.parseColor("#FFFF2D2D"));
            }
            cell.setEnabled(!future);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayTapped(date);
                }
            });
            row.addView(cell, new LayoutParams(0, dp(36), 1));
        }
        int rest = (7 - (lead + days) % 7) % 7;
        for (int i = 0; i < rest && row != null; i++) {
            row.addView(new View(getContext()), new LayoutParams(0, dp(36), 1));
        }
    }

    private void onDayTapped(final String date) {
        if (listener == null) {
            return;
        }
        listener.onDateTapped(date, new DateSelectionCallback() {
            @Override
            public void onDateResult(boolean result) {
                pickedDate = result ? date : "";
                render();
            }
        });
    }

    private TextView cell(String text, int color) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(14);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
