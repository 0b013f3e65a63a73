package com.jalnelix.android.wdb.footprint.view.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalnelix.android.wdb.footprint.view.datepicker.CalendarPickerView;

/**
 * The footprint page's calendar, in a popup under its anchor. Built with create(..).build();
 * showAtAnchor takes a vertical position (0 centre, 1 above, 2 below) and a horizontal one
 * (0 centre, 1 left of, 2 right of the anchor).
 */
public class CalendarPopup {
    public static final int VERTICAL_CENTER = 0;
    public static final int VERTICAL_ABOVE = 1;
    public static final int VERTICAL_BELOW = 2;
    public static final int HORIZONTAL_CENTER = 0;
    public static final int HORIZONTAL_LEFT = 1;
    public static final int HORIZONTAL_RIGHT = 2;

    private final Activity activity;
    private View anchorView;
    private CalendarPopupCallbacks.DateSelectListener dateSelectListener;
    private PopupWindow popupWindow;
    private CalendarPickerView pickerView;

    private CalendarPopup(Activity activity) {
        this.activity = activity;
    }

    public static CalendarPopup create(Activity activity) {
        return new CalendarPopup(activity);
    }

    public CalendarPopup setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public CalendarPopup setDateSelectListener(CalendarPopupCallbacks.DateSelectListener listener) {
        this.dateSelectListener = listener;
        return this;
    }

    public CalendarPopup build() {
        pickerView = new CalendarPickerView(activity);
        pickerView.setOnDateTapListener(new CalendarPickerView.OnDateTapListener() {
            @Override
            public void onDateTapped(String date, CalendarPickerView.DateSelectionCallback callback) {
                if (dateSelectListener != null) {
                    dateSelectListener.onDatePicked(date, callback);
                }
            }
        });
        popupWindow = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dateSelectListener != null) {
                    dateSelectListener.onClosed();
                }
            }
        });
        return this;
    }

    public void setPickedDate(String date) {
        pickerView.setPickedDate(date);
    }

    public String getPickedDate() {
        return pickerView.getPickedDate();
    }

    public void resetPicker() {
        pickerView.reset();
    }

    public void showAtAnchor(View anchor, int vertical, int horizontal) {
        View target = anchor != null ? anchor : anchorView;
        if (target == null || activity.isFinishing() || popupWindow.isShowing()) {
            return;
        }
        pickerView.measure(View.MeasureSpec.makeMeasureSpec(target.getRootView().getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = pickerView.getMeasuredHeight();
        int width = pickerView.getMeasuredWidth();
        int y;
        if (vertical == VERTICAL_ABOVE) {
            y = -(target.getHeight() + height);
        } else if (vertical == VERTICAL_CENTER) {
            y = -(target.getHeight() + height) / 2;
        } else {
            y = 0;
        }
        int x;
        if (horizontal == HORIZONTAL_LEFT) {
            x = -width;
        } else if (horizontal == HORIZONTAL_RIGHT) {
            x = target.getWidth();
        } else {
            x = (target.getWidth() - width) / 2;
        }
        popupWindow.showAsDropDown(target, x, y, Gravity.NO_GRAVITY);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
