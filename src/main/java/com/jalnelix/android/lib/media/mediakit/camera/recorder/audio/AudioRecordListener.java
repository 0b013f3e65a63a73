/*
 * Marks the audio recorder as an Encoder, adding no methods of its own.
 */
package com.jalnelix.android.lib.media.mediakit.camera.recorder.audio;

import melrelor.recorder.Encoder;

public interface AudioRecordListener extends Encoder {
}
