package com.qualator.lib.imagehunter.interfaces;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.qualator.lib.imagehunter.Format;
import com.qualator.lib.imagehunter.ImageType;
import com.qualator.lib.imagehunter.impl.BitmapTarget;
import com.qualator.lib.imagehunter.impl.DrawableTarget;
import com.qualator.lib.imagehunter.impl.FileTarget;

import java.io.File;
import java.util.Map;

/**
 * One image request: options are set in a chain, then load(...) and into(...).
 */
public interface IHunter {
    IHunter placeholder(int resourceId);

    IHunter placeholder(Drawable drawable);

    IHunter error(int resourceId);

    IHunter error(Drawable drawable);

    IHunter centerCrop();

    IHunter centerInside();

    IHunter circleCrop();

    IHunter size(int width, int height);

    IHunter dontAnimate();

    IHunter load(String string);

    IHunter load(String string, Map<String, String> headers);

    IHunter load(Uri uri);

    IHunter load(Uri uri, Map<String, String> headers);

    IHunter load(File file);

    IHunter load(int resourceId);

    void into(ImageView imageView);

    void into(BitmapTarget target);

    void into(DrawableTarget target);

    void into(FileTarget target);

    void into(Context context, int appWidgetId, RemoteViews remoteViews, Notification notification, int notificationId);

    void into(Context context, int appWidgetId, RemoteViews remoteViews, Notification notification, int notificationId, String tag);

    void into(Context context, int appWidgetId, RemoteViews remoteViews, int[] appWidgetIds);

    IHunter transform(ITransformation transformation);

    IHunter listener(IListener listener);

    IHunter query(int key, boolean val);

    IHunter thumbnail(float sizeMultiplier);

    IHunter priority(int priority);

    IHunter skipMemoryCache();

    IHunter disableDiskCache();

    IHunter imageType(ImageType imageType);

    IHunter encodeFormat(Bitmap.CompressFormat compressFormat);

    IHunter encodeQuality(int quality);

    IHunter decodeFormat(Format format);

    IHunter asBitmap();

    IHunter dontTransform();

    IHunter disallowHardwareConfig();

    void pauseRequests();

    void resumeRequests();

    void clearDiskCache();
}
