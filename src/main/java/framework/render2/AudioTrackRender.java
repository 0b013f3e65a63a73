/*
 * Audio track base bound to AudioSource renders and Frame output; subclasses supply the media
 * format and a volume setter.
 */
package framework.render2;

import android.media.MediaFormat;

import framework.frame.Frame;

public abstract class AudioTrackRender extends AbstractTrack<AudioSource, Frame, AudioTransform> {

    public AudioTrackRender() {
        super(Track.TYPE_AUDIO);
    }

    public abstract MediaFormat getMediaFormat();

    public abstract void setVolume(float leftVolume);
}
