/*
 * Adds, checks and deletes calendar events with reminders in a calendar that this class creates
 * for itself on the device. The three methods that take a listener or callback queue their work on
 * the IO executor and request read and write calendar permission. The add and check methods then
 * call obtainCalendarId, which looks the calendar up by display name or inserts it and looks
 * again, and then queryEventId; adding continues with insertEvent and a reminder row. Delete
 * queries events itself. Each helper requests its own permission and hands its result out through
 * a one-element array.
 */
package com.jalnelix.android.wdb.goods.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.fenvolin.compat.permission.OnPermissionListener;
import com.fenvolin.compat.permission.WDPermissions;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 *desc   :日历提醒
 */
public class CalendarUtils {
    /**
     * Raw provider URIs for calendars, events and reminders; the helpers run each through
     * Uri.parse on every call.
     */
    private static String calendarUri = "content://com.android.calendar/calendars";
    private static String eventUri = "content://com.android.calendar/events";
    private static String reminderUri = "content://com.android.calendar/reminders";

    /**
     * One string serves as the calendar name, account name and type, display name and owner
     * account. queryCalendarId finds the calendar by display name alone, so changing displayName
     * makes an existing calendar unfindable and a new one gets created.
     */
    private static String calendarName = "ExampleShop";
    private static String accountName = "ExampleShop";
    private static String accountType = "ExampleShop";
    private static String displayName = "ExampleShop";

    /**
     * Package-private accessors read by the anonymous permission listeners below.
     */
    static String getCalendarUri() {
        return calendarUri;
    }

    static String getDisplayName() {
        return displayName;
    }

    static String getCalendarName() {
        return calendarName;
    }

    static String getAccountName() {
        return accountName;
    }

    static String getAccountType() {
        return accountType;
    }

    static String getEventUri() {
        return eventUri;
    }

    static String getReminderUri() {
        return reminderUri;
    }

    /**
     * 获取账户成功返回账户id，否则返回-1
     */
    public static int obtainCalendarId(Activity context) {
        int existCalendarId = queryCalendarId(context);
        if (existCalendarId >= 0) {
            return existCalendarId;
        }
        // No calendar exists yet, so one is created. The id is then re-read through the same
        // display-name query instead of using the returned insert id.
        long calendarId = insertCalendar(context);
        if (calendarId >= 0) {
            return queryCalendarId(context);
        } else {
            return -1;
        }
    }

    /**
     * 查询日历账户是否已经存在
     */
    private static int queryCalendarId(final Activity context) {
        // A one-element array lets the anonymous listener pass its result out, because captured
        // locals must be effectively final; the method returns whatever the array holds after
        // request().
        final int result[] = new int[1];
        WDPermissions.init(context).withPermission(Manifest.permission.READ_CALENDAR).setPermissionListener(new OnPermissionListener() {
            @Override
            public void onGranted(List<String> grantedList) {
                // Selects calendars with the matching display name, sorted by access level
                // ascending, so moveToLast picks the matching row with the highest access level.
                Cursor cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), Uri.parse(CalendarUtils.getCalendarUri()), null,
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=?",
                        new String[]{CalendarUtils.getDisplayName()}, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " ASC ");
                try {
                    if (cursor == null) {
                        result[0] = -1;
                    } else if (cursor.getCount() > 0) {
                        cursor.moveToLast();
                        result[0] = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                    } else {
                        result[0] = -1;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            @Override
            public void onDenied(List<String> deniedList) {
                result[0] = -1;
            }
        }).request();
        return result[0];
    }

    /**
     * 插入日历账户，失败返回-1，成功返回id
     */
    private static long insertCalendar(final Activity context) {
        final long[] id = new long[1];
        WDPermissions.init(context).withPermission(Manifest.permission.WRITE_CALENDAR).setPermissionListener(new OnPermissionListener() {
            @Override
            public void onGranted(List<String> grantedList) {
                // The calendar's time zone is the device's default zone when the calendar is
                // created.
                TimeZone timeZone = TimeZone.getDefault();
                ContentValues value = new ContentValues();
                value.put(CalendarContract.Calendars.NAME, CalendarUtils.getCalendarName());
                value.put(CalendarContract.Calendars.ACCOUNT_NAME, CalendarUtils.getAccountName());
                value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarUtils.getAccountType());
                value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarUtils.getDisplayName());
                value.put(CalendarContract.Calendars.VISIBLE, 1);
                value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
                // Owner access places this calendar after matching calendars with lower access
                // levels in queryCalendarId's ascending sort.
                value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
                value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
                value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
                value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CalendarUtils.getAccountName());
                value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
                // Preset to -1, so an exception thrown by the insert below still leaves the
                // failure value.
                id[0] = -1;
                try {
                    Uri calendarUriLocal = Uri.parse(CalendarUtils.getCalendarUri());
                    // The provider lets only a sync adapter insert calendars. It recognises one by
                    // CALLER_IS_SYNCADAPTER=true together with the account name and type, which
                    // here match the values in the row.
                    calendarUriLocal = calendarUriLocal.buildUpon()
                            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CalendarUtils.getAccountName())
                            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarUtils.getAccountType())
                            .build();
                    Uri uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), calendarUriLocal, value);
                    // The new row id is the last path segment of the returned URI; a null URI
                    // gives -1.
                    id[0] = uri != null ? ContentUris.parseId(uri) : -1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied(List<String> deniedList) {
                id[0] = -1;
            }
        }).request();
        return id[0];
    }

    /**
     * 添加日历事件
     *
     */
    private static Uri insertEvent(final Activity context, final long calendarId, final String title, final String description, final long begintime, final long endtime) {
        // Stays null when permission is denied or the insert returns null; addEventWithReminder
        // reports either case as EVENT_ERROR.
        final Uri[] newEvent = new Uri[1];
        WDPermissions.init(context).withPermission(Manifest.permission.WRITE_CALENDAR).setPermissionListener(new OnPermissionListener() {
            @Override
            public void onGranted(List<String> grantedList) {
                ContentValues event = new ContentValues();
                event.put(CalendarContract.Events.TITLE, title);
                event.put(CalendarContract.Events.DESCRIPTION, description);
                event.put(CalendarContract.Events.CALENDAR_ID, calendarId);

                // DTSTART and DTEND are epoch milliseconds, such as the values toTimeMillis
                // produces.
                event.put(CalendarContract.Events.DTSTART, begintime);
                event.put(CalendarContract.Events.DTEND, endtime);
                event.put(CalendarContract.Events.HAS_ALARM, 1);//设置有闹钟提醒
                event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());  //这个是时区，必须有哦，不然事件无法写入
                newEvent[0] = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), Uri.parse(CalendarUtils.getEventUri()), event);
            }

            @Override
            public void onDenied(List<String> deniedList) {

            }
        }).request();
        return newEvent[0];
    }

    /**
     * 查询日历事件
     *
     */
    public static String queryEventId(final Activity context, final long calendarId, final String title, final String description, final long startTime, final long endTime) {// eventId
        final String[] eventId = new String[1];
        WDPermissions.init(context).withPermission(Manifest.permission.READ_CALENDAR).setPermissionListener(new OnPermissionListener() {
            @Override
            public void onGranted(List<String> grantedList) {
                // The provider filters by title only. The loop then also requires the same
                // description, calendar id and start time, and keeps the id of the last row that
                // matches. The method returns null when nothing matches, the cursor is null or
                // permission is denied.
                Cursor cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), Uri.parse(CalendarUtils.getEventUri()), null, CalendarContract.Events.TITLE + "=?",
                        new String[]{title}, null);
                if (cursor == null) {
                    return;
                }
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            String titleReal = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                            String descriptionReal = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                            long calendarIdReal = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.CALENDAR_ID));
                            long startTimeReal = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
                            // TextUtils.equals treats two nulls as equal, so a null description
                            // matches an event stored without one.
                            if (TextUtils.equals(title, titleReal) &&
                                    TextUtils.equals(description, descriptionReal) &&
                                    calendarId == calendarIdReal &&
                                    startTime == startTimeReal) {
                                eventId[0] = cursor.getString(cursor.getColumnIndex(CalendarContract.Events._ID));
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }

            @Override
            public void onDenied(List<String> deniedList) {
            }
        }).request();
        return eventId[0];
    }

    public static void addEventWithReminder(final Activity activity, final String title, final String description, final long startTime, final long endTime, final int minutes, final onCalendarRemindListener listener) {
        // Provider work is queued on the IO executor instead of running on the caller's thread.
        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public synchronized void run() {
                WDPermissions.init(activity).withPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                        .setPermissionListener(new OnPermissionListener() {
                            @Override
                            public void onGranted(List<String> grantedList) {
                                int calendarId = CalendarUtils.obtainCalendarId(activity);
                                // A negative id means no calendar could be found or created.
                                if (calendarId < 0) {
                                    if (listener != null) {
                                        listener.onFailure(onCalendarRemindListener.Status.CALENDAR_ERROR);
                                    }
                                    return;
                                }
                                String eventId = CalendarUtils.queryEventId(activity, calendarId, title, description, startTime, endTime);
                                // An event with the same title, description, calendar and start
                                // time counts as already added. In that case the else branch
                                // reports success without inserting another event or reminder, so
                                // repeated calls don't create duplicates.
                                if (TextUtils.isEmpty(eventId)) {
                                    Uri uri = CalendarUtils.insertEvent(activity, calendarId, title, description, startTime, endTime);
                                    if (uri == null) {
                                        if (listener != null) {
                                            listener.onFailure(onCalendarRemindListener.Status.EVENT_ERROR);
                                        }
                                        return;
                                    }
                                    Uri insertUri = null;
                                    try {
                                        // parseId takes the new event's row id from its URI. The
                                        // reminder row links to it through EVENT_ID and alerts
                                        // that many minutes before the start; for example, minutes
                                        // 10 with a 20:00 start alerts at 19:50.
                                        eventId = ContentUris.parseId(uri) + "";
                                        ContentValues updateValues = new ContentValues();
                                        // 添加事件同时添加提醒
                                        updateValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
                                        updateValues.put(CalendarContract.Reminders.MINUTES, minutes);
                                        updateValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                                        insertUri = PrivacyProxyResolver.Proxy.insert(activity.getContentResolver(), Uri.parse(CalendarUtils.getReminderUri()), updateValues);
                                    } catch (Exception e) {
                                    }
                                    // Reached when the reminder insert returned null or threw. The
                                    // event row inserted above stays in place.
                                    if (insertUri == null) {
                                        if (listener != null) {
                                            listener.onFailure(onCalendarRemindListener.Status.REMIND_ERROR);
                                        }
                                        return;
                                    }
                                    if(listener != null) {
                                        listener.onSuccess();
                                    }
                                } else {
                                    if(listener != null) {
                                        listener.onSuccess();
                                    }
                                }
                            }

                            // On denial no listener method is called.
                            @Override
                            public void onDenied(List<String> deniedList) {
                            }
                        }).request();
            }
        });
    }

    /**
     * Deletes an event whose title, description and start time match, in any calendar, and reports
     * the outcome to the listener. A null cursor gives REMIND_ERROR; no matching row gives
     * onSuccess.
     */
    public static void deleteEventReminder(final Activity activity, final String title, final String description, final long startTime, final long endTime, final onCalendarRemindListener listener) {
        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public synchronized void run() {
                WDPermissions.init(activity).withPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                        .setPermissionListener(new OnPermissionListener() {
                            @Override
                            public void onGranted(List<String> grantedList) {
                                Cursor cursor = PrivacyProxyResolver.Proxy.query(activity.getContentResolver(), Uri.parse(CalendarUtils.getEventUri()),
                                        null, CalendarContract.Events.TITLE + "=?", new String[]{title}, null);
                                try {
                                    if (cursor == null) {
                                        if (listener != null) {
                                            listener.onFailure(onCalendarRemindListener.Status.REMIND_ERROR);
                                        }
                                        return;
                                    }
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        while (!cursor.isAfterLast()) {
                                            String reminderTitle = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                                            String reminderDescription = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                                            long reminderStartTime = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
                                            // An empty title never matches, so nothing is
                                            // deleted and the result is still onSuccess.
                                            if (!TextUtils.isEmpty(title) && title.equals(reminderTitle) &&
                                                    TextUtils.equals(description, reminderDescription) &&
                                                    reminderStartTime == startTime) {
                                                int id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                                                Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CalendarUtils.getEventUri()), id);
                                                // The delete goes straight through the
                                                // ContentResolver, using the event URI with the
                                                // matched row id appended.
                                                int rows = activity.getContentResolver().delete(deleteUri, null, null);
                                                // A delete that removes no rows reports REMIND_ERROR
                                                // and stops. After a successful delete, a listener
                                                // receives onSuccess and the loop ends; with a null
                                                // listener the loop goes on to later matching rows.
                                                if (rows <= 0) {
                                                    if (listener != null) {
                                                        listener.onFailure(onCalendarRemindListener.Status.REMIND_ERROR);
                                                    }
                                                    return;
                                                } else if (rows > 0){
                                                    if(listener != null) {
                                                        listener.onSuccess();
                                                        return;
                                                    }
                                                }
                                            }
                                            cursor.moveToNext();
                                        }
                                        // The loop ended without returning: either no row matched,
                                        // or every match was deleted while the listener was null.
                                        if (listener != null) {
                                            listener.onSuccess();
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onSuccess();
                                        }
                                    }
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }

                            // On denial no listener method is called.
                            @Override
                            public void onDenied(List<String> deniedList) {
                            }
                        }).request();
            }
        });
    }
    
    /**
     * Reports through callback whether a matching event exists in this class's calendar.
     * obtainCalendarId creates that calendar if it is missing, so even this check can write to the
     * provider. onError fires only when no calendar id is obtained, and a permission denial is
     * reported as onResult(false).
     */
    public static void checkEventExists(final Activity activity, final String title, final String description, final long startTime, final long endTime, final int minutes, final ExistenceCallback callback) {
        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public synchronized void run() {
                WDPermissions.init(activity).withPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                        .setPermissionListener(new OnPermissionListener() {
                            @Override
                            public void onGranted(List<String> grantedList) {
                                int calendarId = CalendarUtils.obtainCalendarId(activity);
                                if (calendarId < 0) {
                                    if(callback != null) {
                                        callback.onError();   
                                    }
                                    return;
                                }
                                String eventId = CalendarUtils.queryEventId(activity, calendarId, title, description, startTime, endTime);
                                if (TextUtils.isEmpty(eventId)) {
                                    if(callback != null) {
                                        callback.onResult(false);
                                    }
                                } else {
                                    if(callback != null) {
                                        callback.onResult(true);
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedList) {
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        }).request();
            }
        });
    }

    /**
     * @param year  年
     * @param month 月 1-12
     * @param day   日
     * @param hour  时
     * @param min   分
     * @return 毫秒数
     */
    public static long toTimeMillis(int year, int month, int day, int hour, int min) {
        // Calendar.getInstance uses the default time zone, so the same arguments give different
        // millis on devices set to different zones.
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so month 3 becomes index 2, which is March.
        calendar.set(year, month - 1, day, hour, min);
        // Seconds and milliseconds are reset, so the same date and minute give the same value.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * onError fires when no calendar can be obtained; otherwise onResult reports whether the event
     * exists.
     */
    public interface ExistenceCallback {
        void onError();

        void onResult(boolean exists);
    }

    /**
     * Listener for add and delete. Status names the failing step: CALENDAR_ERROR when there is no
     * calendar id, EVENT_ERROR when the event insert yields null, and REMIND_ERROR when the
     * reminder insert fails, a delete removes no rows or the delete query returns a null cursor.
     */
    public interface onCalendarRemindListener {

        enum Status {
            CALENDAR_ERROR, EVENT_ERROR, REMIND_ERROR
        }

        void onSuccess();

        void onFailure(Status status);
    }
}
