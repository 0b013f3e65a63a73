/*
 * Callback pair that delivers either a chunk of audio-derived bytes or an error.
 */
package com.jalnelix.android.lib.media.mediakit.core;

public interface AudioDataCallback {

    void onError(Exception e);

    void onData(byte[] bytes);
}
