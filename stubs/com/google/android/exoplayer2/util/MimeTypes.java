// Stand-in for ExoPlayer 2.11's MimeTypes (com.google.android.exoplayer2.util).
package com.google.android.exoplayer2.util;

public final class MimeTypes {
    private MimeTypes() {
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }
}
