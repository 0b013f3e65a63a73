package com.fenvolin.qualator.buyer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.jalnelix.android.messager.MessageBus;

import java.util.Locale;

/**
 * Watches the media store while the app is in front and posts "event_screenshot_happened" when a new
 * image that looks like a screenshot appears.
 */
public class WDBScreenshotDetector {

    public static final String EVENT_SCREENSHOT = "event_screenshot_happened";
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screencapture", "截屏", "截图"};
    private static final long MAX_AGE_SECONDS = 10L;

    private static volatile WDBScreenshotDetector instance;

    private final Context context;
    private ContentObserver observer;
    private String lastPath;

    private WDBScreenshotDetector(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The one detector of the app. */
    public static WDBScreenshotDetector newInstance(Context context) {
        if (instance == null) {
            synchronized (WDBScreenshotDetector.class) {
                if (instance == null) {
                    instance = new WDBScreenshotDetector(context);
                }
            }
        }
        return instance;
    }

    public synchronized void startListen() {
        if (observer != null) {
            return;
        }
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                check(uri);
            }
        };
        try {
            context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        } catch (SecurityException e) {
            observer = null;
        }
    }

    public synchronized void stopListen() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    private void check(Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        Uri query = uri != null ? uri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
        try (Cursor cursor = resolver.query(query, projection, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            if (isScreenshot(path, added, System.currentTimeMillis() / 1000L) && !path.equals(lastPath)) {
                lastPath = path;
                MessageBus.getInstance().post(EVENT_SCREENSHOT);
            }
        } catch (RuntimeException e) {
            LogUtil.getLogger().w(e.getMessage(), e);
        }
    }

    /** A fresh image whose path names a screenshot. */
    static boolean isScreenshot(String path, long addedSeconds, long nowSeconds) {
        if (path == null || Math.abs(nowSeconds - addedSeconds) > MAX_AGE_SECONDS) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
