package com.fenvolin.qualator.buyer.timeslot;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Builds the bookable days and times of a service order for the time picker: a map from each day's
 * slot (value and label "yyyy-MM-dd") to that day's time slots (value and label "H:mm"), in order.
 * A time of today that is earlier than now plus the notice is disabled.
 */
public class TimeSlotBuilder {

    private static final TimeSlotBuilder INSTANCE = new TimeSlotBuilder();

    public static TimeSlotBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * Days from today (skipping dayOffset days), between the start and end time of each day, one
     * slot every stepMinutes; the end time itself is a slot when endInclusive.
     */
    public LinkedHashMap build(int dayOffset, int noticeHours, int noticeMinutes, String startTime,
            String endTime, int days, int stepMinutes, boolean endInclusive) {
        return build(dayOffset, null, null, noticeHours * 60 + noticeMinutes, toMinutes(startTime),
                toMinutes(endTime), days, stepMinutes, endInclusive);
    }

    /**
     * The same, for a service sold only from startDate to endDate ("yyyy-MM-dd"; days outside are
     * left out) between whole hours.
     */
    public LinkedHashMap build(String startDate, String endDate, int noticeHours, int startHour,
            int endHour, int days, int stepMinutes, boolean endInclusive) {
        return build(0, parseDate(startDate), parseDate(endDate), noticeHours * 60, startHour * 60,
                endHour * 60, days, stepMinutes, endInclusive);
    }

    private LinkedHashMap build(int dayOffset, Date first, Date last, int noticeMinutes, int start,
            int end, int days, int stepMinutes, boolean endInclusive) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar now = Calendar.getInstance();
        int earliest = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + noticeMinutes;
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        LinkedHashMap map = new LinkedHashMap();
        for (int i = 0; i < days; i++, day.add(Calendar.DAY_OF_YEAR, 1)) {
            String date = format.format(day.getTime());
            if ((first != null && date.compareTo(format.format(first)) < 0)
                    || (last != null && date.compareTo(format.format(last)) > 0)) {
                continue;
            }
            boolean today = dayOffset + i == 0;
            ArrayList<TimeSlot> times = new ArrayList<TimeSlot>();
            for (int m = start; m < end || (endInclusive && m == end); m += Math.max(stepMinutes, 1)) {
                String time = (m / 60) + ":" + String.format(Locale.US, "%02d", m % 60);
                TimeSlot slot = new TimeSlot(time, time);
                slot.setEnabled(!today || m >= earliest);
                times.add(slot);
            }
            if (!times.isEmpty()) {
                map.put(new TimeSlot(date, date), times);
            }
        }
        return map;
    }

    private static int toMinutes(String time) {
        String[] parts = time == null ? new String[0] : time.trim().split(":");
        if (parts.length == 0 || parts[0].isEmpty()) {
            return 0;
        }
        return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    private static Date parseDate(String date) {
        try {
            return date == null || date.isEmpty() ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
