package com.jalnelix.android.wdb.footprint.view.popup;

import com.jalnelix.android.wdb.footprint.view.datepicker.CalendarPickerView;

/** What the footprint calendar popup tells its page. */
public final class CalendarPopupCallbacks {
    private CalendarPopupCallbacks() {
    }

    public interface DateSelectListener {
        /**
         * A day ("yyyy-MM-dd") was tapped; the page answers through callback whether it now
         * filters by that day.
         */
        void onDatePicked(String date, CalendarPickerView.DateSelectionCallback callback);

        /** The popup was closed. */
        void onClosed();
    }
}
