package com.fenvolin.lib.design.widget.picker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.lib.design.widget.picker.lib.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A date and time picker: one wheel each for year, month, day, hour, minute and second, those the
 * type shows, side by side. The day wheel follows the chosen month; the chosen time is kept within
 * the range and handed to the listener when the picker is confirmed.
 */
public class TimePickerView extends LinearLayout implements WheelView.OnItemSelectedListener {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private OnTimeSelectListener onTimeSelectListener;
    private boolean[] type = {true, true, true, true, true, false};
    private int itemsVisible = 9;
    private int contentSize = 18;
    private float itemHeight;
    private float lineSpacingMultiplier = 1.6f;
    private int dividerColor;
    private float dividerSize;
    private WheelView.DividerType dividerType = WheelView.DividerType.FILL;
    private int textColorCenter;
    private int textColorOut;
    private boolean cyclic;
    private String[] labels = new String[6];
    private boolean centerLabel = true;
    private int startYear;
    private int endYear;
    private Calendar startDate;
    private Calendar endDate;
    private Calendar date;
    private final WheelView[] wheels = new WheelView[6];
    private final Calendar current = Calendar.getInstance();

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.onTimeSelectListener = listener;
    }

    public void setPickerBgColor(int color) {
        if (color != 0) {
            setBackgroundColor(color);
        }
    }

    public void setType(boolean[] type) {
        if (type != null && type.length == 6) {
            this.type = type;
        }
    }

    public void setItemsVisible(int itemsVisible) {
        this.itemsVisible = itemsVisible;
    }

    public void setContentSize(int size) {
        this.contentSize = size;
    }

    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setLineSpacingMultiplier(float multiplier) {
        this.lineSpacingMultiplier = multiplier;
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
    }

    public void setDividerSize(float size) {
        this.dividerSize = size;
    }

    public void setDividerType(WheelView.DividerType type) {
        if (type != null) {
            this.dividerType = type;
        }
    }

    public void setTextColorCenter(int color) {
        this.textColorCenter = color;
    }

    public void setTextColorOut(int color) {
        this.textColorOut = color;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        labels = new String[]{year, month, day, hours, mins, seconds};
    }

    public void setCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
    }

    /** Years from start to end; 0 for either leaves the default. */
    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /** The earliest and latest time that can be picked; null leaves that side open. */
    public void setRange(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /** The time shown first; null shows now. */
    public void setDate(Calendar date) {
        this.date = date;
    }

    /** Builds the wheels with the settings given so far. */
    public void initView() {
        removeAllViews();
        current.setTimeInMillis(date != null ? date.getTimeInMillis() : System.currentTimeMillis());
        clamp(current);
        for (int i = 0; i < FIELDS.length; i++) {
            wheels[i] = null;
            if (!type[i]) {
                continue;
            }
            WheelView wheel = new WheelView(getContext());
            wheel.setTextSize(contentSize);
            wheel.setItemsVisible(itemsVisible);
            wheel.setItemHeight(itemHeight);
            wheel.setLineSpacingMultiplier(lineSpacingMultiplier);
            if (dividerColor != 0) {
                wheel.setDividerColor(dividerColor);
            }
            if (dividerSize > 0) {
                wheel.setDividerSize(dividerSize);
            }
            wheel.setDividerType(dividerType);
            if (textColorCenter != 0) {
                wheel.setTextColorCenter(textColorCenter);
            }
            if (textColorOut != 0) {
                wheel.setTextColorOut(textColorOut);
            }
            wheel.setCyclic(cyclic);
            wheel.setLabel(labels[i], centerLabel);
            wheel.setOnItemSelectedListener(this);
            wheels[i] = wheel;
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        fillWheels();
    }

    /** Hands the chosen time, kept within the range, to the listener. */
    public void getCheckedData() {
        Calendar checked = (Calendar) current.clone();
        clamp(checked);
        if (onTimeSelectListener != null) {
            onTimeSelectListener.onTimeSelect(checked.getTime(), this);
        }
    }

    @Override
    public void onItemSelected(WheelView wheel, int index) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] == wheel) {
                int value = first(i) + index;
                if (FIELDS[i] == Calendar.YEAR || FIELDS[i] == Calendar.MONTH) {
                    // The day stays within the new month: 31 March becomes 30 April.
                    int day = current.get(Calendar.DAY_OF_MONTH);
                    current.set(Calendar.DAY_OF_MONTH, 1);
                    current.set(FIELDS[i], value);
                    current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    fillWheels();
                } else {
                    current.set(FIELDS[i], value);
                }
            }
        }
    }

    private void fillWheels() {
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] == null) {
                continue;
            }
            int first = first(i);
            int last = last(i);
            List<String> items = new ArrayList<>();
            for (int value = first; value <= last; value++) {
                int shown = FIELDS[i] == Calendar.MONTH ? value + 1 : value;
                items.add(FIELDS[i] == Calendar.YEAR || shown >= 10 ? String.valueOf(shown) : "0" + shown);
            }
            wheels[i].setItems(items, current.get(FIELDS[i]) - first);
        }
    }

    private int first(int i) {
        if (FIELDS[i] == Calendar.YEAR) {
            return startDate != null ? startDate.get(Calendar.YEAR) : startYear > 0 ? startYear : DEFAULT_START_YEAR;
        }
        return FIELDS[i] == Calendar.DAY_OF_MONTH ? 1 : 0;
    }

    private int last(int i) {
        switch (FIELDS[i]) {
            case Calendar.YEAR:
                return endDate != null ? endDate.get(Calendar.YEAR) : endYear > 0 ? endYear : DEFAULT_END_YEAR;
            case Calendar.MONTH:
                return 11;
            case Calendar.DAY_OF_MONTH:
                return current.getActualMaximum(Calendar.DAY_OF_MONTH);
            case Calendar.HOUR_OF_DAY:
                return 23;
            default:
                return 59;
        }
    }

    private void clamp(Calendar time) {
        if (startDate != null && time.before(startDate)) {
            time.setTimeInMillis(startDate.getTimeInMillis());
        }
        if (endDate != null && time.after(endDate)) {
            time.setTimeInMillis(endDate.getTimeInMillis());
        }
        if (startDate == null && endDate == null) {
            int year = time.get(Calendar.YEAR);
            int from = startYear > 0 ? startYear : DEFAULT_START_YEAR;
            int to = endYear > 0 ? endYear : DEFAULT_END_YEAR;
            if (year < from || year > to) {
                time.set(Calendar.YEAR, Math.max(from, Math.min(year, to)));
            }
        }
    }
}
