// Stand-in for ExoPlayer 2.11's FrameworkMediaCrypto (com.google.android.exoplayer2.drm): the platform's media crypto.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}
