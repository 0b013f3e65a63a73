// Stand-in for ExoPlayer 2.11's Util (com.google.android.exoplayer2.util): the helpers the player code calls.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

public final class Util {
    private static final int USAGE_ASSISTANCE_SONIFICATION = 13;

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.11.3";
    }

    /** Infers DASH, HLS, SmoothStreaming or other from the extension (or overrideExtension). */
    public static int inferContentType(Uri uri, String overrideExtension) {
        String name = overrideExtension != null ? "." + overrideExtension : uri.getLastPathSegment();
        if (name == null) {
            return C.TYPE_OTHER;
        }
        name = name.toLowerCase(java.util.Locale.US);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (name.endsWith(".ism") || name.endsWith(".isml")) {
            return C.TYPE_SS;
        }
        String path = uri.getPath();
        if (path != null && path.toLowerCase(java.util.Locale.US).matches(".*\\.ism(l)?/manifest(\\(.+\\))?")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }

    public static int getAudioUsageForStreamType(int streamType) {
        switch (streamType) {
            case AudioManager.STREAM_ALARM:
                return C.USAGE_ALARM;
            case AudioManager.STREAM_NOTIFICATION:
                return C.USAGE_NOTIFICATION;
            case AudioManager.STREAM_RING:
                return C.USAGE_NOTIFICATION_RINGTONE;
            case AudioManager.STREAM_SYSTEM:
                return USAGE_ASSISTANCE_SONIFICATION;
            case AudioManager.STREAM_VOICE_CALL:
                return C.USAGE_VOICE_COMMUNICATION;
            case AudioManager.STREAM_MUSIC:
            default:
                return C.USAGE_MEDIA;
        }
    }

    public static int getAudioContentTypeForStreamType(int streamType) {
        switch (streamType) {
            case AudioManager.STREAM_ALARM:
            case AudioManager.STREAM_NOTIFICATION:
            case AudioManager.STREAM_RING:
            case AudioManager.STREAM_SYSTEM:
                return C.CONTENT_TYPE_SONIFICATION;
            case AudioManager.STREAM_VOICE_CALL:
                return C.CONTENT_TYPE_SPEECH;
            case AudioManager.STREAM_MUSIC:
            default:
                return C.CONTENT_TYPE_MUSIC;
        }
    }
}
