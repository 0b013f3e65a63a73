package com.fenvolin.lib.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.security.MessageDigest;

/**
 * Remembers the messages already handled (table push of kdpush.db), so one sent through two
 * channels is handled once. A message is known by its push id, or by the MD5 of its content when
 * it has none; records older than three days are dropped.
 */
public class PushMessageRecorder extends SQLiteOpenHelper {
    private static final long KEEP_MILLIS = 3L * 24 * 60 * 60 * 1000;
    private static PushMessageRecorder instance;

    public static synchronized PushMessageRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageRecorder(context.getApplicationContext());
        }
        return instance;
    }

    private PushMessageRecorder(Context context) {
        super(context, PushConstants.DATABASE_NAME, null, PushConstants.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + PushConstants.PushColumns.TABLE_NAME + " ("
                + PushConstants.PushColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PushConstants.PushColumns.COLUMN_MD5 + " TEXT, "
                + PushConstants.PushColumns.COLUMN_PUSH_ID + " TEXT, "
                + PushConstants.PushColumns.COLUMN_CONTENT + " TEXT, "
                + PushConstants.PushColumns.COLUMN_DATE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + PushConstants.PushColumns.TABLE_NAME);
        onCreate(db);
    }

    public synchronized boolean isRepeated(Context context, JSONObject message) {
        String pushId = pushId(message);
        String column = TextUtils.isEmpty(pushId) ? PushConstants.PushColumns.COLUMN_MD5 : PushConstants.PushColumns.COLUMN_PUSH_ID;
        String value = TextUtils.isEmpty(pushId) ? md5(message.toString()) : pushId;
        Cursor cursor = getReadableDatabase().query(PushConstants.PushColumns.TABLE_NAME,
                new String[]{PushConstants.PushColumns._ID}, column + " = ?", new String[]{value},
                null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public synchronized void record(Context context, JSONObject message) {
        long now = System.currentTimeMillis();
        SQLiteDatabase db = getWritableDatabase();
        db.delete(PushConstants.PushColumns.TABLE_NAME, PushConstants.PushColumns.COLUMN_DATE + " < ?",
                new String[]{String.valueOf(now - KEEP_MILLIS)});
        String content = message.toString();
        ContentValues values = new ContentValues();
        values.put(PushConstants.PushColumns.COLUMN_MD5, md5(content));
        values.put(PushConstants.PushColumns.COLUMN_PUSH_ID, pushId(message));
        values.put(PushConstants.PushColumns.COLUMN_CONTENT, content);
        values.put(PushConstants.PushColumns.COLUMN_DATE, now);
        db.insert(PushConstants.PushColumns.TABLE_NAME, null, values);
    }

    private static String pushId(JSONObject message) {
        String id = message.optString(PushConstants.PUSH_ID);
        return TextUtils.isEmpty(id) ? message.optString("pushId") : id;
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
