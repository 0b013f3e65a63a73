/*
 * Keeps an app-owned calendar in the system Calendar provider and adds, finds and deletes events
 * with alert reminders in it. Each provider access is wrapped in a WDPermissions request. The
 * result set inside onGranted is written to a one-element array, because an anonymous listener
 * cannot assign a local, and the enclosing method returns that slot after request(). The public
 * remind methods run on the io executor of VExecutorManager, chain checkAndAddCalendarAccounts,
 * queryCalendarEvent and insertCalendarEvent, and report through listener interfaces. An event
 * counts as the same one when title, description and start time match, plus the calendar id in
 * queryCalendarEvent.
 */
package com.jalnelix.android.wdb.webview.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.fenvolin.compat.permission.OnPermissionListener;
import com.fenvolin.compat.permission.WDPermissions;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 日历添加/删除/查询，支持6.0以上动态权限
 */
public class CalendarUtils {
    /**
     * Every calendar field is set from this one value, but checkCalendarAccounts looks the
     * calendar up only by display name, so any provider calendar with that display name is taken
     * as the app's.
     */
    private static final String CALENDARS_DISPLAY_NAME = "AppCalendar";
    private static final String CALENDARS_ACCOUNT_TYPE = "AppCalendar";
    private static final String CALENDARS_ACCOUNT_NAME = "AppCalendar";

    private static final String CALENDARS_NAME = "AppCalendar";
    /**
     * Content URIs are kept as strings and parsed at each use; the delete path builds single-event
     * URIs from the events one.
     */
    private static String calendarURL = "content://com.android.calendar/calendars";
    private static String calendarEventURL = "content://com.android.calendar/events";
    private static String calendarRemainderURL = "content://com.android.calendar/reminders";

    /**
     * Asks for write access only and turns the outcome into GRANTED, DENIED or NEVER_ASK_AGAIN on
     * the given listener, which must not be null.
     */
    public static void checkPermission(final Activity context, final onCalendarPermissionListener permissionListener) {
        WDPermissions.init(context).withPermission(Manifest.permission.WRITE_CALENDAR).setPermissionListener(new OnPermissionListener() {
            @Override
            public void onGranted(List<String> permissionGranted) {
                permissionListener.onPermissionResult(onCalendarPermissionListener.Status.GRANTED);
            }

            @Override
            public void onDenied(List<String> permissionDenied) {
                // After a denial, shouldShowRequestPermissionRationale returns false when the user
                // chose not to be asked again, and true when a later request can still show the
                // dialog.
                boolean isNeverAsk = !ActivityCompat.shouldShowRequestPermissionRationale(context,Manifest.permission.WRITE_CALENDAR);
                if(isNeverAsk){//拒绝并且勾选了不再询问
                    permissionListener.onPermissionResult(onCalendarPermissionListener.Status.NEVER_ASK_AGAIN);
                }else{//首次拒绝
                    permissionListener.onPermissionResult(onCalendarPermissionListener.Status.DENIED);
                }
            }
        }).request();
    }

    /**
     * 检查是否存在应用日历账户，如果没有就创建
     */
    public static int checkAndAddCalendarAccounts(Activity context) {
        // Returns an existing app calendar id, or creates the calendar and then looks it up again,
        // so a non-negative result always comes from the query and not from the insert. It returns
        // -1 when creating fails or when the second lookup still finds nothing.
        int oldCalendarId = checkCalendarAccounts(context);
        if (oldCalendarId >= 0) {
            return oldCalendarId;
        } else {
            long addNewAccount = addCalendarAccount(context);
            if (addNewAccount >= 0) {
                return checkCalendarAccounts(context);
            } else {
                return -1;
            }
        }
    }

    /**
     * 检查是否存在应用日历账户
     */
    private static int checkCalendarAccounts(Activity context) {
        // One-element array so the anonymous listener can write the id this method returns after
        // request().
        final int[] result = new int[1];
        WDPermissions.init(context).withPermission(Manifest.permission.READ_CALENDAR).setPermissionListener(new OnPermissionListener() {
            @Override
            public void onGranted(List<String> permissionGranted) {
                // Rows are sorted by access level ascending, so moveToLast picks the calendar with
                // the highest access level among those with the app display name; with no rows or
                // no cursor the result is -1.
                Cursor query = PrivacyProxyResolver.Proxy.query(context.getContentResolver(),Uri.parse(calendarURL), null, "calendar_displayName=?",
                        new String[]{CALENDARS_DISPLAY_NAME}, "calendar_access_level ASC ");
                try {
                    if (query == null) {
                        result[0] = -1;
                    }
                    if (query != null && query.getCount() > 0) {
                        query.moveToLast();
                        result[0] = query.getInt(query.getColumnIndex(CalendarContract.Calendars._ID));
                    } else {
                        result[0] = -1;
                    }
                } finally {
                    if (query != null) {
                        query.close();
                    }
                }

            }

            @Override
            public void onDenied(List<String> permissionDenied) {
                result[0] = -1;
            }
        }).request();

        return result[0];
    }

    /**
     * 添加应用日历账户
     */
    private static long addCalendarAccount(Activity context) {
        final long[] id = new long[1];
        WDPermissions.init(context).withPermission(Manifest.permission.WRITE_CALENDAR).setPermissionListener(new OnPermissionListener() {
            @Override
            public void onGranted(List<String> permissionGranted) {
                // Describes a visible calendar in the device time zone with owner access,
                // sync_events set to 1, and organizer responses turned off.
                TimeZone timeZone = TimeZone.getDefault();
                ContentValues value = new ContentValues();
                value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
                value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
                value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
                value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
                value.put(CalendarContract.Calendars.VISIBLE, 1);
                value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
                value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
                value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
                value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
                value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
                value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
                // Preset to -1 so an exception from the insert or from parseId leaves the failure
                // value.
                id[0] = -1;
                try {
                    Uri calendarUri = Uri.parse(calendarURL);
                    // The Calendar provider lets only sync adapters insert calendars, so the URI
                    // flags the caller as one and names the account and account type the row
                    // belongs to.
                    calendarUri = calendarUri.buildUpon()
                            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                            .build();

                    Uri result = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(),calendarUri, value);
                    // parseId reads the new row id from the last path segment of the returned URI.
                    id[0] = result == null ? -1 : ContentUris.parseId(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onDenied(List<String> permissionDenied) {
                id[0] = -1;
            }
        }).request();

        return id[0];
    }

    /**
     * 插入日历事件
     *
     * @param title       提醒主标题
     * @param description 提醒副标题
     * @param begintime   开始时间
     */
    private static Uri insertCalendarEvent(final Activity context, final long calendar_id,
                                           final String title, final String description,
                                           final long begintime, final long endtime) {

        // Returns the new event's URI, or null when the insert yields none or permission is
        // denied; HAS_ALARM only flags the event, and the reminder row itself is added by
        // addCalendarEventRemind.
        final Uri[] newEvent = new Uri[1];
        WDPermissions.init(context).withPermission(Manifest.permission.WRITE_CALENDAR).setPermissionListener(new OnPermissionListener() {
            @Override
            public void onGranted(List<String> permissionGranted) {
                ContentValues event = new ContentValues();
                event.put(CalendarContract.Events.TITLE, title);
                event.put(CalendarContract.Events.DESCRIPTION, description);
                event.put(CalendarContract.Events.CALENDAR_ID, calendar_id);
                // Start and end are epoch milliseconds, the form DTSTART and DTEND hold; the
                // provider also requires EVENT_TIMEZONE for events that are not all-day, set below
                // from the device zone.
                event.put(CalendarContract.Events.DTSTART, begintime);
                event.put(CalendarContract.Events.DTEND, endtime);
                event.put(CalendarContract.Events.HAS_ALARM, 1);// 添加提醒闹铃
                event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                newEvent[0] = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(),Uri.parse(calendarEventURL), event);
            } //添加日历事件

            @Override
            public void onDenied(List<String> permissionDenied) {

            }
        }).request();
        return newEvent[0];
    }

    /**
     * 查询标题、描述、日历帐号和开始时间都匹配的事件
     *
     * @param title       标题
     * @param description 描述
     * @param start_time  开始时间
     * @return 匹配事件的id，没有则为null
     */
    public static String queryCalendarEvent(final Activity context, final long calendar_id, final String title, final String description, final long start_time, final long end_time) {
        // The title=? selection only narrows the rows; the loop re-checks title, then description,
        // calendar id and start time. A later matching row overwrites an earlier one, so with
        // duplicates the last match in cursor order is returned. For example, two events titled
        // Sale in calendar 3 with equal description and start give the second row's id.
        final String[] eventId = new String[1];
        WDPermissions.init(context).withPermission(Manifest.permission.READ_CALENDAR).setPermissionListener(new OnPermissionListener() {
            @Override
            public void onGranted(List<String> permissionGranted) {
                Cursor query = PrivacyProxyResolver.Proxy.query(context.getContentResolver(),Uri.parse(calendarEventURL), null, "title=?", new String[]{title}, null);
                // A null cursor returns early and leaves the result null, the same as no match.
                if (query == null) {
                    return;
                }
                try {
                    if (query.moveToFirst()) {
                        do {
                            String title1 = query.getString(query.getColumnIndex(CalendarContract.Events.TITLE)); //事件标题
                            String events = query.getString(query.getColumnIndex(CalendarContract.Events.DESCRIPTION)); //事件内容
                            long calendar_id1 = query.getLong(query.getColumnIndex(CalendarContract.Events.CALENDAR_ID)); //日历帐号ID
                            long start_time1 = query.getLong(query.getColumnIndex(CalendarContract.Events.DTSTART)); //开始时间

                            // TextUtils.equals treats two nulls as equal, so a null description
                            // matches an event whose description is null.
                            if (TextUtils.equals(title, title1)) {
                                if (TextUtils.equals(description, events)) {
                                    if (calendar_id == calendar_id1) {
                                        if (start_time == start_time1) {
                                            eventId[0] = query.getString(query.getColumnIndex(CalendarContract.Events._ID));
                                        }
                                    }
                                }
                            }

                        } while (query.moveToNext());
                    }
                } finally {
                    query.close();
                }

            }

            @Override
            public void onDenied(List<String> permissionDenied) {

            }
        }).request();

        return eventId[0];
    }

    public static void addCalendarEventRemind(final Activity activity, final String title, final String description,
                                              final long beginTime, final long endTime, final int minutes,
                                              final onCalendarRemindListener listener) {
        // Runs on the io executor, asks for both calendar permissions, and on grant takes one of
        // these paths. No calendar id gives CALENDAR_ERROR. An existing matching event gives
        // success without adding anything, so repeat calls do not duplicate it. Otherwise the
        // event is inserted, with EVENT_ERROR on failure, and then its reminder, with REMIND_ERROR
        // on failure. On denial no listener method runs.
        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public synchronized void run() {
                WDPermissions.init(activity).withPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                        .setPermissionListener(new OnPermissionListener() {
                            @Override
                            public void onGranted(List<String> permissionGranted) {
                                int calendarId = CalendarUtils.checkAndAddCalendarAccounts(activity);
                                if (calendarId < 0) {
                                    if (listener != null) {
                                        listener.onError(onCalendarRemindListener.Status.CALENDAR_ERROR);
                                    }
                                    return;
                                }
                                String queryCalendarEvent = CalendarUtils.queryCalendarEvent(activity, calendarId, title, description, beginTime, endTime);
                                if (TextUtils.isEmpty(queryCalendarEvent)) {
                                    Uri event = CalendarUtils.insertCalendarEvent(activity, calendarId, title, description, beginTime, endTime);
                                    if (event == null) { //添加日历事件失败直接返回
                                        if (listener != null) {
                                            listener.onError(onCalendarRemindListener.Status.EVENT_ERROR);
                                        }
                                        return;
                                    }
                                    Uri resultURI = null;
                                    try {
                                        // The reminder is tied to the event through the id parsed
                                        // from the event URI's last path segment.
                                        String eventID = "" + ContentUris.parseId(event);
                                        ContentValues values = new ContentValues();
                                        values.put(CalendarContract.Reminders.EVENT_ID, eventID);
                                        //提前minutes分钟有提醒
                                        values.put(CalendarContract.Reminders.MINUTES, minutes);
                                        // METHOD_ALERT asks for an alert; minutes counts back from
                                        // DTSTART, so a 20:00 start with minutes 10 alerts at
                                        // 19:50.
                                        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                                        resultURI = PrivacyProxyResolver.Proxy.insert(activity.getContentResolver(), Uri.parse(calendarRemainderURL), values);
                                    } catch (Exception e) {
                                    }
                                    // An exception from parsing or inserting leaves resultURI
                                    // null, so it also reports REMIND_ERROR.
                                    if (resultURI == null) {
                                        if (listener != null) {
                                            listener.onError(onCalendarRemindListener.Status.REMIND_ERROR);
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onSuccess();
                                        }
                                    }
                                } else {
                                    // The event already exists, so success is reported without
                                    // inserting another event or reminder.
                                    if (listener != null) {
                                        listener.onSuccess();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissionDenied) {

                            }
                        }).request();
            }
        });
    }

    public static void deleteCalendarEventRemind(final Activity activity, final String title, final String description,
                                                 final long startTime, final long endTime, final onCalendarRemindListener listener) {
        // Scans events of every calendar with the given title, not just the app calendar, and
        // deletes one whose description and start time also match. A null cursor reports
        // REMIND_ERROR, a failed delete reports REMIND_ERROR, and finding no match still reports
        // success. On denial no listener method runs.
        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public synchronized void run() {
                WDPermissions.init(activity).withPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                        .setPermissionListener(new OnPermissionListener() {
                            @Override
                            public void onGranted(List<String> permissionGranted) {
                                Cursor cursor = PrivacyProxyResolver.Proxy.query(activity.getContentResolver(),Uri.parse(calendarEventURL), null, "title=?", new String[]{title}, null);
                                try {
                                    if (cursor == null) {
                                        if (listener != null) {
                                            listener.onError(onCalendarRemindListener.Status.REMIND_ERROR);
                                        }
                                        return;
                                    }
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        while (!cursor.isAfterLast()) {
                                            String title1 = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE)); //事件标题
                                            String description1 = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION)); //事件内容
                                            long startTime1 = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART)); //开始时间

                                            // An empty title never matches here, so nothing is
                                            // deleted and the scan ends in success.
                                            if (!TextUtils.isEmpty(title) && title.equals(title1)) {
                                                if (TextUtils.equals(description, description1)) {
                                                    if (startTime == startTime1) {
                                                        int eventId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                                                        // The row URI is the events URI with the event id
                                                        // appended, which addresses that single event.
                                                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(calendarEventURL), eventId);
                                                        int rowCount = activity.getContentResolver().delete(deleteUri, null, null);
                                                        if (rowCount <= 0) {
                                                            if (listener != null) {
                                                                listener.onError(onCalendarRemindListener.Status.REMIND_ERROR);
                                                            }
                                                            return;
                                                        } else if (rowCount > 0) {
                                                            // With a listener, the first successful delete
                                                            // reports success and ends the scan.
                                                            if (listener != null) {
                                                                listener.onSuccess();
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            cursor.moveToNext();
                                        }
                                        // No row matched, and the absence is reported as success,
                                        // as if already deleted.
                                        if (listener != null) {
                                            listener.onSuccess();
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onSuccess();
                                        }
                                    }
                                } finally {
                                    // Runs on each exit, including the returns inside the loop, so
                                    // a non-null cursor is closed on every path.
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissionDenied) {

                            }
                        }).request();
            }
        });
    }

    /**
     * 查询日历的提醒
     */
    public static void queryCalendarEventRemind(final Activity activity, final String title, final String description,
                                                final long startTime, final long endTime, final int minutes,
                                                final CalendarQueryListener listener) {
        // Reports onResult(true) when the app calendar holds an event matching title, description
        // and start time, and false otherwise; onError means the calendar could not be found or
        // created. Looking it up may create the app calendar as a side effect.
        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public synchronized void run() {
                WDPermissions.init(activity).withPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                        .setPermissionListener(new OnPermissionListener() {
                            @Override
                            public void onGranted(List<String> permissionGranted) {
                                int calendarId = CalendarUtils.checkAndAddCalendarAccounts(activity);
                                if (calendarId < 0) {
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                    return;
                                }
                                String queryCalendarEvent = CalendarUtils.queryCalendarEvent(activity, calendarId, title, description, startTime, endTime);
                                if (TextUtils.isEmpty(queryCalendarEvent)) {
                                    if (listener != null) {
                                        listener.onResult(false);
                                    }
                                } else if (listener != null) {
                                    listener.onResult(true);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissionDenied) {
                                // A denial is reported as no event found rather than as an error.
                                listener.onResult(false);
                            }
                        }).request();
            }
        });
    }

    /**
     * 日历提醒日期计算
     */
    public static long remindTimeCalculator(int year, int month, int day, int hour, int minute) {
        // Takes a 1-based month and shifts it to the 0-based field of Calendar, so month 3 becomes
        // March. Seconds and milliseconds are zeroed so the result lands on the whole minute, in
        // the device time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        //提醒时间
        return calendar.getTimeInMillis();
    }

    /**
     * Result of add and delete: CALENDAR_ERROR when no app calendar id is available, EVENT_ERROR
     * when the event insert returns null, and REMIND_ERROR when the reminder insert or a delete
     * fails or the delete query returns no cursor.
     */
    public static interface onCalendarRemindListener {
        void onSuccess();

        void onError(onCalendarRemindListener.Status status);

        public enum Status {
            CALENDAR_ERROR, EVENT_ERROR, REMIND_ERROR
        }
    }

    /**
     * onError means the app calendar is unavailable; onResult carries whether a matching event
     * exists.
     */
    public static interface CalendarQueryListener {
        void onError();

        void onResult(boolean result);
    }

    /**
     * Receives the single outcome mapped in checkPermission.
     */
    public interface onCalendarPermissionListener{
        void onPermissionResult(Status status);

        public enum Status{
            GRANTED,DENIED,NEVER_ASK_AGAIN
        }
    }
}
